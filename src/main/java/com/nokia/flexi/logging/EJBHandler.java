package com.nokia.flexi.logging;

import com.nokia.flexi.logging.ejb.Logging;
import com.nokia.flexi.logging.ejb.LoggingHome;

import java.rmi.RemoteException;
import java.util.Hashtable;
import java.util.Properties;
import java.util.logging.ErrorManager;
import java.util.logging.Handler;
import java.util.logging.LogManager;
import java.util.logging.LogRecord;

import javax.ejb.CreateException;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;

/**
 * A handler that passes every loggable record to a remote Logging bean. Delivery is synchronous:
 * there is no buffering, so flush and close have nothing to do.
 */
public class EJBHandler extends Handler {

    private static final String HANDLER_PROPERTY_NAME_DEFAULT_LEVEL = 
       "com.nokia.flexi.logging.EJBHandler.defaultLevel";  
    private static final String HANDLER_PROPERTY_NAME_INITIALCONTEXTFACTORY = 
       "com.nokia.flexi.logging.EJBHandler.InitialContextFactory";
    private static final String HANDLER_PROPERTY_NAME_PROVIDERURL = 
       "com.nokia.flexi.logging.EJBHandler.ProviderUrl";
    private static final String HANDLER_PROPERTY_NAME_OBJECTNAME = 
       "com.nokia.flexi.logging.EJBHandler.ObjectName";
    private static final String OBJECT_NAME_DEFAULT = "Logging";

    private Logging logging = null;
    
    /**
     * Creates an instance of EJBHandler.
     * @param ejbName Name of the logging bean.
     * @param context Context in which the bean is looked up.
     * @exception IllegalArgumentException If context = null, or the bean
     * cannot be looked up or created.
     * @exception SecurityException If a security manager is present, 
     * and the caller doesn't have control logging Permission.     
     */  
    public EJBHandler(String ejbName, Context context)
       throws IllegalArgumentException {
        super();
        createHome(context, ejbName);
    }
        
    /**
     * Creates an instance of EJBHandler.
     * Configuration is by means of logging 
     * property settings.
     * <ul><LI><code>EJBHandler.InitialContextFactory</code> is specified by 
     * a string object that sets javax.naming.Context. If this is not set properly
     * an IllegalArgumentException is thrown
     * <LI><code>EJBHandler.ProviderUrl</code> specifies the URL
     * <BR><CODE>java.naming.provider.url</CODE> to for JNDI provider for CosNaming
     * server. If this is not set correctly then exception is thrown
     * <LI><code>EJBHandler.ObjectName</code> specifies the bean name
     * that publishes the log messages. This name is available at the Naming server
     * <LI><code>EJBHandler.defaultLevel</code> specifies the default 
     * level for the <code>Handler</code> (defaults to 
     * <code>java.util.logging.Level.ALL</code>).</LI>
     * </ul>
     *
     * @exception IllegalArgumentException If configuration settings
     * are missing or incorrect.
     * @exception SecurityException If a security manager is present, 
     * and the caller doesn't have control logging Permission.     
     */  
    public EJBHandler() throws IllegalArgumentException {
        super();        
        String levelName = LogManager.getLogManager()
           .getProperty(HANDLER_PROPERTY_NAME_DEFAULT_LEVEL); 

        String initialContextFactory = LogManager.getLogManager()
           .getProperty(HANDLER_PROPERTY_NAME_INITIALCONTEXTFACTORY);
        String providerUrl = LogManager.getLogManager()
           .getProperty(HANDLER_PROPERTY_NAME_PROVIDERURL);
        String objectName = LogManager.getLogManager()
           .getProperty(HANDLER_PROPERTY_NAME_OBJECTNAME);   
        
        if (levelName != null) {
            // Custom level names from this package's Level are accepted here.
            setLevel(Level.parse(levelName));
        }      
        
        createHome(initialContextFactory, providerUrl, objectName);
    }   

    /**
     * Creates an instance of EJBHandler which looks
     * up the bean in the initial context.
     * @param ejbName Name of the logging bean.
     * @param initialContextFactory Initial context factory for the JNDI context.
     * @param providerUrl Provider URL for CosNaming provider.
     * @exception IllegalArgumentException If InitialContextFactory = null.
     * @exception SecurityException If a security manager is present, 
     * and the caller doesn't have control logging Permission.     
     */       
    public EJBHandler(String ejbName, String initialContextFactory, String providerUrl)
       throws IllegalArgumentException {
        super();
        
        createHome(initialContextFactory, providerUrl, ejbName);
    }
    
    /**
     * Looks up the bean in a context of the handler's own, which is needed only for the lookup
     * and is closed after it.
     */
    private void createHome(String initialContextFactory, String providerUrl, String objectName)
       throws IllegalArgumentException {
        Context context = createContext(initialContextFactory, providerUrl);
        createHome(context, objectName);
        try {
            context.close();
        }
        catch (NamingException e) {
        }
    }

    private void createHome(Context context, String objectName)
       throws IllegalArgumentException {
        // When no name is configured or given, the bean is looked up as "Logging".
        if (objectName == null) {
            objectName = OBJECT_NAME_DEFAULT;
        }
        // The one-argument constructor can pass a null context. It is rejected here before any
        // lookup.
        if (context == null) {
            throw new IllegalArgumentException(" Initial context factory should " +
               "object be specified");
        }
        Object ref = null;
        try {
            ref = context.lookup(objectName);
        } 
        catch (NamingException namingException) {
            throw new IllegalArgumentException("Lookup for the specified object " +
               "-bean- has failed: " +namingException.getMessage());
        }
        LoggingHome home = null;
        try {
            // The object returned by the lookup may be a remote stub. It has to go through
            // PortableRemoteObject.narrow rather than a plain cast before it can be used as
            // LoggingHome.
            home = (LoggingHome)PortableRemoteObject.narrow(ref, LoggingHome.class);            
            // Each handler creates its own bean instance and uses it for every publish.
            logging = home.create();
        } 
        catch (CreateException ce) {
            throw new IllegalArgumentException("Error in creating the ejb:" +
               ce.getMessage());
        } 
        catch (RemoteException re) {
            throw new IllegalArgumentException("Initialization failed: " +
               re.getMessage());
        }
    }   
    
    private Context createContext(String initialContextFactory, String providerUrl)
       throws IllegalArgumentException {
        // Both values are required. No defaults are taken from the environment or jndi.properties
        // through these arguments.
        if(initialContextFactory == null) {
            throw new IllegalArgumentException(HANDLER_PROPERTY_NAME_INITIALCONTEXTFACTORY +
               " Initial context factory should be specified");
        }  
        if(providerUrl == null) {
            throw new IllegalArgumentException(HANDLER_PROPERTY_NAME_PROVIDERURL +
               "provider URL should be specified");
        }
        // Properties is used as the Hashtable of environment settings that InitialContext expects.
        Hashtable prop = new Properties();
        prop.put(Context.INITIAL_CONTEXT_FACTORY, initialContextFactory);
        prop.put(Context.PROVIDER_URL, providerUrl);
        
        try {
            return new InitialContext(prop);  
        } 
        catch (NamingException e) {
            throw new IllegalArgumentException("Problem in creating the intial context: "
               + e.getMessage());
        }        
    }
    
  @Override
    public void publish(LogRecord record) {
        if (record != null) {
            if (isLoggable(record)) {
                try {
                    // Asking for the source method infers the caller now, so the record carries
                    // its source class and method to the bean.
                    record.getSourceMethodName();
                    // The record is sent to the bean synchronously, so the caller waits for the
                    // remote call to finish.
                    logging.doLogging(record);
                }
                catch (RemoteException e) {                      
                    // A remote failure is reported to the ErrorManager and the record is dropped.
                    // Nothing is thrown to the caller.
                    getErrorManager().error("Logging failed", 
                       e,
                       ErrorManager.WRITE_FAILURE);
                }            
            }
        }
        else {
            getErrorManager().error("EJBHandler.publish: LogRecord is null", 
               null, ErrorManager.GENERIC_FAILURE); 
        }
    }   

    @Override
    public void close() {
        // Nothing to close; records are passed directly to the bean.
    }   

    @Override
    public void flush() {
        // Nothing to flush; records are passed directly to the bean.
    }   
}
