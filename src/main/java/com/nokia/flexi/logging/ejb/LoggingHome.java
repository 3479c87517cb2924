/*
 * Remote home interface that clients call to obtain Logging session components.
 */
package com.nokia.flexi.logging.ejb;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

/**
 * EJB home interface.
 */

public interface LoggingHome extends EJBHome
{
	/**
	 * The container then runs ejbCreate, which binds the logger named by the system property.
	 */
	public Logging create() throws RemoteException, CreateException;
}
