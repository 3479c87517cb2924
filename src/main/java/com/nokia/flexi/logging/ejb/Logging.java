package com.nokia.flexi.logging.ejb;

import java.rmi.RemoteException;
import java.util.logging.Level;
import java.util.logging.LogRecord;

import javax.ejb.EJBObject;

/**
 * EJB component interface. Business methods declarations of this interface should be the same
 * as in the LoggingBean class.
 */
public interface Logging extends EJBObject {
	/**
	 * Passes a prepared record whole, keeping its own level, source and parameters.
	 */
	public void doLogging(LogRecord lr) throws RemoteException;
	/**
	 * Builds a record from just a level and message on the bean side.
	 */
	public void doLogging(Level level, String msg) throws RemoteException;
}
