package com.nokia.flexi.logging;

import com.nokia.flexi.LogService.ApplicationException;
import com.nokia.flexi.LogService.BasicLog;
import com.nokia.flexi.LogService.BasicLogFactoryHelper;
import com.nokia.flexi.LogService.BasicLogHelper;
import com.nokia.flexi.LogService.LogDisabled;
import com.nokia.flexi.LogService.LogMgrOperations;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.logging.ErrorManager;
import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.LogManager;
import java.util.logging.LogRecord;
import java.util.prefs.Preferences;

import org.omg.CORBA.Any;
import org.omg.CORBA.NameValuePair;
import org.omg.CORBA.ORB;
import org.omg.CORBA.UserException;
import org.omg.CosNaming.NameComponent;
import org.omg.CosNaming.NamingContextHelper;
import org.omg.CosNaming.NamingContextOperations;
import org.omg.CosNotification.EventHeader;
import org.omg.CosNotification.EventType;
import org.omg.CosNotification.FixedEventHeader;
import org.omg.CosNotification.Property;
import org.omg.CosNotification.StructuredEvent;

/**
 * A <code>java.util.logging.Handler</code> class that writes log records as CORBA structured events to a log service.
 *
 * This handler is configured with the following LogManager properties.
 * <ul>
 * <li><code>com.nokia.flexi.logging.LogServerHandler.logServer</code> reference to the log server: if the value has the
 *          IOR: prefix, then it is used as IOR reference, else the value is resolved from the naming service as a
 *          slash separated name where each component may have a kind after a dot, e.g. UserServices/NodeManager/Log.</li>
 * <li><code>com.nokia.flexi.logging.LogServerHandler.applicationName</code> name of the application that is logging.</li>
 * <li><code>com.nokia.flexi.logging.LogServerHandler.defaultLevel</code> optional level of this handler.</li>
 * </ul>
 *
 * An example configuration could be:
 * com.nokia.flexi.logging.LogServerHandler.logServer=UserServices/NodeManager/Log
 * com.nokia.flexi.logging.LogServerHandler.applicationName=FlexiLoggingTest
 * com.nokia.flexi.logging.LogServerHandler.defaultLevel=INFO
 *
 * Parameters of the log record that are <code>NameValuePair</code> or <code>Properties</code> instances
 * are written as separate attributes of the event.
 */
public class LogServerHandler extends Handler {

    /** Name of the CORBA Notification EventType name */
	private static final String EVENT_TYPE_NAME = "JLogEvent"; 
    /** Name of the CORBA Notification EventType domain */
	private static final String EVENT_DOMAIN_NAME = "flexi.nokia.com";

    /* Handler specific name for retrieving the logserver IOR from the logmanager instance.
     *
     * Example: in logging.properties, include a line as:
     * com.nokia.flexi.logging.LogServerHandler.logServer=<logserver ior string>
     */
    private static final String HANDLER_PROPERTY_NAME_LOGSERVER = "com.nokia.flexi.logging.LogServerHandler.logServer";

    /* Handler specific name for retrieving the logserver DEFAULT LEVEL from the logmanager instance.
     * Example: in logging.properties, include a line as:
     * com.nokia.flexi.logging.LogServerHandler.defaultLevel=<Level name>
     * Level name can be e.g. INFO, WARNING, SEVERE and so on.
     */
    private static final String HANDLER_PROPERTY_NAME_DEFAULT_LEVEL = "com.nokia.flexi.logging.LogServerHandler.defaultLevel";

    /* Handler specific name for retrieving the logserver APPLICATION NAME from the logmanager instance.
     * Example: in logging.properties, include a line as:
     * com.nokia.flexi.logging.LogServerHandler.applicationName=<application name>
     * Application name can be any string that helps identifying the application from other log records
     * that have been written using the same log server.
     */
    private static final String HANDLER_APPLICATION_NAME = "com.nokia.flexi.logging.LogServerHandler.applicationName";

    /** Prefix for Corba IOR string */
    private static final String CORBA_IOR_PREFIX = "IOR:";
	/** Attribute name for the priority of the record */
	private static final String LS_COMMON_ATTRIBUTE_NAME_PRIORITY = "Level";
    /** Attribute name for the scope, name of the logger */
    private static final String LS_COMMON_ATTRIBUTE_SCOPE = "Scope";
	/** Attribute name for the application name */
	private static final String LS_COMMON_ATTRIBUTE_NAME_APPLICATION = "ApplicationName";
	/** Attribute name for the message string in the log record */
	private static final String LS_COMMON_ATTRIBUTE_NAME_MESSAGE = "Message";
	/** Attribute name for the accurate time */
	private static final String LS_COMMON_ATTRIBUTE_NAME_ACCURATE_TIME = "TimeStamp";
	/** Attribute name for Java specific class name attribute */
	private static final String LS_COMMON_ATTRIBUTE_NAME_CLASS_NAME = "SrcClassName";
	/** Attribute name for Java specific method name attribute */
	private static final String LS_COMMON_ATTRIBUTE_NAME_METHOD_NAME = "SrcMethodName";
	/** Attribute name for Java specific thread id attribute */
	private static final String LS_COMMON_ATTRIBUTE_NAME_THREAD_ID = "ThreadId";

	/** Attribute name for thrown exception attribute */
	private static final String HANDLER_ATTRIBUTE_NAME_THROWN = "Thrown";

    /** Name of the name service */
    private static final String NAMING_CONTEXT_NAME_NAMING_SERVICE = "NameService";

    /** System property naming the Preferences node that holds the ORB properties. */
    private static final String SYSTEM_PROPERTY_CONFIG_NODE_ORB = "com.nokia.flexi.logging.preferencesNode.orb";
    /** System property that defines where the logging config information taken from LDAP server are stored using Preferences API. */
    private static final String SYSTEM_PROPERTY_LDAP_CONFIG_NODE_ORB = "com.nokia.flexi.logging.ldapPreferencesNode.orb";

    /** Name of the LDAP attribute objectClass of a parameter */
    private static final String OBJECT_CLASS_ATTRIBUTE_NAME = "objectClass";
    /** Value of the LDAP attribute objectClass of a parameter */
    private static final String PARAMETER_OBJECT_CLASS_NAME = "FSParameter";
    /** Name of the LDAP attribute holding the id of a parameter */
    private static final String PARAMETERID_ATTRIBUTE_NAME = "fsParameterId";
    /** Name of the LDAP attribute holding the value of a parameter */
    private static final String PARAMETERVALUE_ATTRIBUTE_NAME = "fsParameterValue";

    /**
     * Shared by every handler instance; each constructor calls initialiseORB, which replaces it
     * with a new ORB, so the latest constructed handler's ORB is the one all instances use for
     * create_any.
     */
    private static ORB orb = null;

    /**
     * Set only by initialiseLogService; a constructor that throws leaves no usable handler.
     */
    protected BasicLog basicLog;
    /**
     * Never null after construction, because both constructors reject a null name.
     */
    protected String applicationName;

    /*
     * @see java.util.logging.Handler#flush()
     * Logging is done on message publishing so nothing needs to be done here.
     */
    public void flush() {
    }

    /* (non-Javadoc)
     * @see java.util.logging.Handler#close()
     */
    public void close() {
    }

    /*
     * @see java.util.logging.Handler#publish(java.util.logging.LogRecord)
     */
    public void publish(LogRecord record) {
        // A null record is reported to the error manager rather than thrown, so logging calls
        // never fail.
        if (record != null) {
            if(this.isLoggable(record)) {
                // Conversion runs only after the level and filter check, so records that are
                // filtered out cost no CORBA calls.
                this.publish(convert(record));
            }
        } else {
            // The error manager reports only the first error it receives by default, so later null
            // records are silent.
            getErrorManager().error("LogServerHandler.publish: LogRecord is null", null, ErrorManager.GENERIC_FAILURE);
        }
    }

    /**
     * Constructor. Gets the IOR and Loglevel for the logger from the LogManager.
     *
     * @throws IllegalArgumentException
     */
    public LogServerHandler() throws IllegalArgumentException {
        // Get parameters from the configured log manager.
        initialiseORB();
        String logServer = LogManager.getLogManager().getProperty(HANDLER_PROPERTY_NAME_LOGSERVER);
        String defaultLevel = LogManager.getLogManager().getProperty(HANDLER_PROPERTY_NAME_DEFAULT_LEVEL);
        applicationName = LogManager.getLogManager().getProperty(HANDLER_APPLICATION_NAME);
        org.omg.CORBA.Object logObject = null;

        // Level.parse throws IllegalArgumentException for an unknown name, which propagates out of
        // the constructor.
        if (defaultLevel != null) {
            this.setLevel(Level.parse(defaultLevel));
        }

        // Checked after the level is set, so a missing server is still reported even when
        // defaultLevel is valid.
        if (logServer == null) {
            throw new IllegalArgumentException(HANDLER_PROPERTY_NAME_LOGSERVER + " parameter not set.");
        }
        if (applicationName == null) {
            throw new IllegalArgumentException(HANDLER_APPLICATION_NAME + " parameter not set.");
        }
        
        // If IOR: prefix is not there we assume we found the naming service name 
        if(!logServer.startsWith(CORBA_IOR_PREFIX)) {
            NamingContextOperations serviceRoot = null;   
            /* Use naming service and resolve naming service reference */
            try {
                // The naming root comes from the ORB's initial references, so it depends on the
                // ORB properties loaded by initialiseORB.
                serviceRoot = NamingContextHelper.narrow(orb.resolve_initial_references(NAMING_CONTEXT_NAME_NAMING_SERVICE));
            } catch (UserException e) {
                throw new IllegalArgumentException("Could not resolve naming service reference: " + e);
            } catch (org.omg.CORBA.SystemException e) {
                throw new IllegalArgumentException("Corba problem when resolving naming service reference: " + e);
            }

            try { 
                // Empty components are skipped, so "/A//B/" yields the two names A and B.
                StringTokenizer tokenizer = new StringTokenizer(logServer, "/", false);
                int tokens = tokenizer.countTokens();
                NameComponent nameComp[] = new NameComponent[tokens];
            
                for(int i=0; i<tokens; i++) { 
                    String temp = tokenizer.nextToken();
                    String name = temp;
                    String kind = "";
                    // Only the first dot splits: "Log.a.b" gives name "Log" and kind "a.b"; with
                    // no dot, kind is the empty string.
                    int idx = temp.indexOf('.');
                    
                    if(idx != -1) {
                        name = temp.substring(0, idx);
                        kind = temp.substring(idx+1, temp.length());
                    }
                    nameComp[i] = new NameComponent(name, kind);
                }
                
                // An empty name, where logServer holds only slashes, is passed through unchanged
                // and the naming service rejects it with a UserException.
                logObject = serviceRoot.resolve(nameComp);
                
            } catch (UserException e) {
                throw new IllegalArgumentException("Could not resolve log server name from naming service: " + e);
            } catch (org.omg.CORBA.SystemException e) {
                throw new IllegalArgumentException("Corba problem when resolving log server reference: " + e);
            }
        } else {
            try {
                // Conversion does not contact the server, so an unreachable IOR surfaces later, in
                // initialiseLogService or in publish.
                logObject = orb.string_to_object(logServer);
            } catch (org.omg.CORBA.SystemException e) {
                throw new IllegalArgumentException("Corba problem when converting IOR to object: " + e);
            }
        }
        
        // Both branches reach this call with a non-null object or have already thrown.
        initialiseLogService(logObject);
    }

    /**
     * Constructor for creating handler with custom parameters.
     *
     * @param ior <code>String</code> containing IOR the logserver client should connect to.
     * @param appName <code>String</code> containing name of the application that is logging.
     *
     * @throws IllegalArgumentException
     */
    public LogServerHandler(String ior, String appName) throws IllegalArgumentException {
        // The ORB is created before argument checks, so it is replaced even when null arguments
        // make this constructor throw.
        initialiseORB();
        if (ior == null) {
            throw new IllegalArgumentException("IOR was null.");
        }
        if (appName == null) {
            throw new IllegalArgumentException("Application name was null.");
        }
        applicationName = appName;
        
        try {
            // Any SystemException thrown here is wrapped again, so the message gains both
            // prefixes, "Corba problem: " and "Invalid IOR, ".
            initialiseLogService(orb.string_to_object(ior));
        } catch (org.omg.CORBA.SystemException e) {
            throw new IllegalArgumentException("Corba problem: " + e);
        }
    }

    /**
     * Initialize ORB with custom CORBA properties.
     *
     * @throws IllegalArgumentException
     */
    private void initialiseORB() throws IllegalArgumentException {
        Preferences node;
        Properties props = null;
        
        try { 
            /* Create a CORBA orb object with configured properties */

            /* Keys and values are read from the Preferences tree node that is defined with system property. */
            String orbPreferencesProperty = System.getProperty(SYSTEM_PROPERTY_CONFIG_NODE_ORB, null);
            /* First try to read orb properties using the Preferences API... */
            if(orbPreferencesProperty != null) {
                // The explicit node takes precedence; the LDAP-style node is read only when this
                // property is unset.
                node = Preferences.userRoot().node(orbPreferencesProperty);
                String [] keys = node.keys();
                
                props = new Properties();
                for(int i=0; i<keys.length; i++) {
                    // Every key under the node becomes an ORB property verbatim.
                    props.setProperty(keys[i], node.get(keys[i], null));
                }
            } else {
                /* Read orb configuration from LDAP through Preferences */
                String orbLdapPreferencesProperty = System.getProperty(SYSTEM_PROPERTY_LDAP_CONFIG_NODE_ORB, null);
                if(orbLdapPreferencesProperty != null) {
                    node = Preferences.userRoot().node(orbLdapPreferencesProperty);
                    
                    String [] children = node.childrenNames();
                    // With no children, props stays null and the ORB is initialised with defaults
                    // only.
                    if(children.length > 0) {
                        props = new Properties();
                        Preferences child;
                        for(int i=0; i<children.length; i++) {
                            child = node.node(children[i]);
                            String [] childKeys = child.keys();
                            if(childKeys.length > 0) {
                                boolean isParameter = false;
                                String paramName = null;
                                String paramValue = null;
                                
                                for(int j=0; j<childKeys.length; j++) {
                                    // A child counts only if its objectClass equals FSParameter;
                                    // children without both an id and a value are ignored.
                                    if(OBJECT_CLASS_ATTRIBUTE_NAME.equals(childKeys[j]) && PARAMETER_OBJECT_CLASS_NAME.equals(child.get(childKeys[j],  null))) {
                                        isParameter = true;
                                    }
                                    if(PARAMETERID_ATTRIBUTE_NAME.equals(childKeys[j])) {
                                        paramName = child.get(childKeys[j], null);
                                    }
                                    if(PARAMETERVALUE_ATTRIBUTE_NAME.equals(childKeys[j])) {
                                        paramValue = child.get(childKeys[j], null);
                                    }
                                }
                                if(isParameter == true && paramName != null && paramValue != null) {
                                    // When two children carry the same id, the later one wins.
                                    props.setProperty(paramName, paramValue);
                                }
                            }
                        }
                    }
                }
            } 
            
            // props is null when neither system property is set, which gives a default ORB.
            orb = ORB.init((String[])null, props);
        } catch(java.util.prefs.BackingStoreException e) {
            throw new IllegalArgumentException("Failed to get orb properties: " + e.getMessage());
        } catch (org.omg.CORBA.SystemException e) {
            throw new IllegalArgumentException("Corba problem: " + e);
        }
    }

    /**
     * Helper method to resolve the basic log stub object from the configured log factory IOR.
     *
     * @param logFactoryStub CORBA object of the log factory.
     * @throws IllegalArgumentException
     */
    protected void initialiseLogService(org.omg.CORBA.Object logFactoryStub) throws IllegalArgumentException {
        try {
            // find_log(0) asks the factory for the log with id 0; the object passed in must be a
            // log factory, not the log itself.
            LogMgrOperations logfactory = BasicLogFactoryHelper.narrow(logFactoryStub);
            // A narrow that fails throws a CORBA SystemException, which is turned into
            // IllegalArgumentException.
            basicLog = BasicLogHelper.narrow(logfactory.find_log(0));
        } catch (org.omg.CORBA.SystemException e) {
            throw new IllegalArgumentException("Invalid IOR, " + e);
        }
    }

    /**
     * Writes the event to the log service. Failures are reported to the error manager.
     *
     * @param event <code>org.omg.CosNotification.StructuredEvent</code> object which will be written to the log server.
     */
    private void publish(StructuredEvent event) {
        try {
            // Write failures are reported to the error manager and never escape publish, so the
            // logging caller keeps running.
            basicLog.write_structured_event(event);
        } catch (LogDisabled ld) {
            getErrorManager().error("Logging has failed", ld, ErrorManager.WRITE_FAILURE);
        } catch (ApplicationException ae) {
            getErrorManager().error("Logging has failed", ae, ErrorManager.WRITE_FAILURE);
        } catch (org.omg.CORBA.SystemException e) {
            getErrorManager().error("Logging has failed", e, ErrorManager.WRITE_FAILURE);
        }
    }

    /**
     * Converts <code>java.util.logging.LogRecord</code> object to <code>org.omg.CosNotification.StructuredEvent</code> object,
     * which can be written to Corba interface of the log server.
     *
     * @param record <code>LogRecord</code> object which must contain values for mandatory attributes.
     *
     * @return <code>StructuredEvent</code> object which is ready to be written to the log service.
     */
    private StructuredEvent convert(LogRecord record) {
        EventType eventType = new EventType(EVENT_DOMAIN_NAME, EVENT_TYPE_NAME);
        
        // The sequence number becomes the event name, e.g. record 42 gives the name "42".
        String eventName = "" + record.getSequenceNumber();
        FixedEventHeader fixed_header = new FixedEventHeader(eventType, eventName);
        // An empty variable header; all data goes in the filterable fields.
        Property [] variable_header = new Property[0];
        EventHeader eventHeader = new EventHeader(fixed_header, variable_header);

        // Record parameters come first, so a parameter named like a common attribute, e.g.
        // "Level", appears before the handler's own attribute of that name rather than replacing
        // it.
        ArrayList parameters = this.getParameters(record);
        
       
        /* Add common and application specific attributes. */
        /* Log event level. */
        java.util.logging.Level level = record.getLevel();
        if(level != null) {
            Any levelAny = orb.create_any();
            levelAny.insert_string(level.getName());
            parameters.add(new Property(LS_COMMON_ATTRIBUTE_NAME_PRIORITY, levelAny));
        }

        /* Log event scope, the logger name. */
        String loggerName = record.getLoggerName();
        if(loggerName != null) {
            Any loggerNameAny = orb.create_any();
            loggerNameAny.insert_string(loggerName);
            parameters.add(new Property(LS_COMMON_ATTRIBUTE_SCOPE, loggerNameAny));
        }

        /* Application name. */
        if(applicationName != null) {
            Any applicationAny = orb.create_any();
            applicationAny.insert_string(applicationName);
            parameters.add(new Property(LS_COMMON_ATTRIBUTE_NAME_APPLICATION, applicationAny));
        }

        /* Log event message string. Formatted using a formatter configured for a handler. */
        String message = null;
        // With a formatter, the Message attribute holds the full formatted text, not the raw
        // message pattern.
        Formatter myFormatter = this.getFormatter();
        if(myFormatter == null) {
            message = record.getMessage();
        } else {
            message = myFormatter.format(record);
        }
        
        if(message != null) {
            Any messageAny = orb.create_any();
            messageAny.insert_string(message);
            parameters.add(new Property(LS_COMMON_ATTRIBUTE_NAME_MESSAGE, messageAny));
        }

        /* Log event accurate time stamp. */
        Any timestampAny = orb.create_any();
        // Milliseconds since the epoch, sent as a CORBA long long.
        timestampAny.insert_longlong(record.getMillis());
        parameters.add(new Property(LS_COMMON_ATTRIBUTE_NAME_ACCURATE_TIME, timestampAny));

        /* Log event origin class name. */
        String className = record.getSourceClassName();
        if(className != null) {
            Any classNameAny = orb.create_any();
            classNameAny.insert_string(className);
            parameters.add(new Property(LS_COMMON_ATTRIBUTE_NAME_CLASS_NAME, classNameAny));
        }

        /* Log event origin method name. */
        String methodName = record.getSourceMethodName();
        if(methodName != null) {
            Any methodNameAny = orb.create_any();
            methodNameAny.insert_string(methodName);
            parameters.add(new Property(LS_COMMON_ATTRIBUTE_NAME_METHOD_NAME, methodNameAny));
        }

        /* ID of thread that caused the log event. */
        Any threadIdAny = orb.create_any();
        // The numeric thread id is sent as a string, e.g. 12 becomes "12".
        threadIdAny.insert_string("" + record.getThreadID());
        parameters.add(new Property(LS_COMMON_ATTRIBUTE_NAME_THREAD_ID, threadIdAny));

        /* Thrown exception object */
        Throwable exception = record.getThrown();
        if(exception != null) {
            Any exceptionAny = orb.create_any();
            // Only the toString form of the exception is sent, with no stack trace.
            exceptionAny.insert_string("" + exception);
            parameters.add(new Property(HANDLER_ATTRIBUTE_NAME_THROWN, exceptionAny));
        }
                
        Property [] fixedParams = new Property[parameters.size()];
        parameters.toArray(fixedParams);
        // The body is an empty Any; the content is carried entirely in the filterable data.
        Any body = orb.create_any();

        return new StructuredEvent(eventHeader, fixedParams, body);
    }

    /**
     * Get the parameters from the log record as <code>Property</code> instances.
     * A <code>NameValuePair</code> parameter becomes one property with its id and value.
     * Each entry of a <code>Properties</code> parameter becomes a property with a string value.
     * Parameters of other types are ignored.
     * 
     * @param record contains the parameter list.
     * @return ArrayList that contains Property instances constructed from record parameters.
     */
    private ArrayList getParameters(LogRecord record) {
        ArrayList parameters = new ArrayList();
        Object [] paramArr = record.getParameters();
        
        if(paramArr != null) {
            for(int i=0; i<paramArr.length; i++) {
                // Not else-if, but a value cannot be both types, so each parameter adds properties
                // at most once.
                if(paramArr[i] instanceof NameValuePair) {
                    NameValuePair parameter = (NameValuePair)paramArr[i];
                    // The pair's Any value is passed through as is, with no copy.
                    parameters.add(new Property(parameter.id, parameter.value));
                }
                if(paramArr[i] instanceof Properties) {
                    Properties prop = (Properties)paramArr[i];
                    Enumeration names = prop.propertyNames();
                    
                    while(names.hasMoreElements()) {
                        // propertyNames also includes default values of the Properties, and its
                        // elements are assumed to be Strings.
                        String name = (String)names.nextElement();
                        String value = prop.getProperty(name);
                        
                        Any anyValue = orb.create_any();
                        anyValue.insert_string(value);
                        parameters.add(new Property(name, anyValue));
                    }
                }
            }
        }
        return parameters;
    }
}
