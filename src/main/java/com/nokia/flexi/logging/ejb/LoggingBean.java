package com.nokia.flexi.logging.ejb;

import java.rmi.RemoteException;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import javax.ejb.EJBException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

/**
 * EJB component class. Business method names should be the same as in the Logging interface.
 * Define the logger name using <i>com.nokia.flexi.logging.LoggingBean.loggerName</i>
 * property. If the name is not defined, root logger (default name <i>""</i>) is used. 
 */
public class LoggingBean implements SessionBean
{
	private static final String DEFAULT_LOGGER_NAME= "";
	private static final String LOGGER_PROPERTY_NAME= "com.nokia.flexi.logging.LoggingBean.loggerName";
    private SessionContext ctx;
	/**
	 * The logger is transient and not kept across passivation, so ejbActivate must look it up
	 * again before any doLogging call.
	 */
	private transient Logger logger= null;

    public void setSessionContext(SessionContext ctx) {
        this.ctx= ctx;
    }
	
    public void unsetSessionContext() {
        ctx= null;
    }

	public void ejbCreate() {
		String loggerName= System.getProperty(LOGGER_PROPERTY_NAME);
		// A missing property falls back to the root logger, so records go to the root handlers.
		if ( loggerName==null ) {
			loggerName= DEFAULT_LOGGER_NAME;
			logger= Logger.getLogger(loggerName);
		} else {
			logger= Logger.getLogger(loggerName);
		}
	}

	/**
	 * Only valid after ejbCreate or ejbActivate has set the logger.
	 */
	public void doLogging(LogRecord lr) throws EJBException {
		logger.log(lr);
	}

	public void doLogging(Level level, String msg) throws EJBException {
		logger.log(level,msg);	
	}
	
	public void ejbRemove() throws RemoteException {}
	
	/**
	 * Repeats the ejbCreate lookup because a reactivated instance has no logger; the property is
	 * read again, so a changed name takes effect here.
	 */
	public void ejbActivate() {
		String loggerName= System.getProperty(LOGGER_PROPERTY_NAME);
		if ( loggerName==null ) {
			loggerName= DEFAULT_LOGGER_NAME;
			logger= Logger.getLogger(loggerName);
		} else {
			logger= Logger.getLogger(loggerName);
		}		
	}	
	public void ejbPassivate() {
	}
}
