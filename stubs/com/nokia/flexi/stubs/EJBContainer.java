/*
 * Stand-in for the EJB container that hosts the Logging bean (a host program). It starts an ORB
 * with a CosNaming service on a port and binds a remote LoggingHome under a name; create() makes a
 * remote Logging object around a real LoggingBean. What a bean cannot do here (metadata, handles,
 * primary keys) is refused. Run it with -Dcom.sun.CORBA.ORBUseDynamicStub=true, so that no
 * generated ties are needed.
 *
 * Usage: EJBContainer PORT [NAME]   (NAME defaults to Logging)
 */
package com.nokia.flexi.stubs;

import com.nokia.flexi.logging.ejb.Logging;
import com.nokia.flexi.logging.ejb.LoggingBean;
import com.nokia.flexi.logging.ejb.LoggingHome;

import java.rmi.RemoteException;
import java.util.Hashtable;
import java.util.logging.Level;
import java.util.logging.LogRecord;

import javax.ejb.EJBHome;
import javax.ejb.EJBMetaData;
import javax.ejb.EJBObject;
import javax.ejb.Handle;
import javax.ejb.HomeHandle;
import javax.ejb.RemoveException;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.rmi.PortableRemoteObject;
import javax.rmi.CORBA.Tie;
import javax.rmi.CORBA.Util;

import org.omg.CORBA.ORB;

public class EJBContainer {

    private static RemoteException unsupported() {
        return new RemoteException("not supported by the container stand-in");
    }

    /** The home: each create() makes a new bean and its remote object. */
    static class Home extends PortableRemoteObject implements LoggingHome {
        Home() throws RemoteException {
        }

        public Logging create() throws RemoteException {
            LoggingBean bean = new LoggingBean();
            // A real EJB container hands the bean a SessionContext here; this stub passes null.
            bean.setSessionContext(null);
            bean.ejbCreate();
            return new Bean(this, bean);
        }

        /**
         * A real container returns the home's metadata; this stub throws RemoteException instead.
         */
        public EJBMetaData getEJBMetaData() throws RemoteException {
            throw unsupported();
        }

        public HomeHandle getHomeHandle() throws RemoteException {
            throw unsupported();
        }

        public void remove(Handle handle) throws RemoteException, RemoveException {
            throw unsupported();
        }

        public void remove(Object primaryKey) throws RemoteException, RemoveException {
            throw unsupported();
        }
    }

    /** The remote Logging object, passing each call to its bean. */
    static class Bean extends PortableRemoteObject implements Logging {
        private final Home home;
        private final LoggingBean bean;

        Bean(Home home, LoggingBean bean) throws RemoteException {
            this.home = home;
            this.bean = bean;
        }

        public void doLogging(LogRecord record) {
            bean.doLogging(record);
        }

        public void doLogging(Level level, String message) {
            bean.doLogging(level, message);
        }

        public void remove() throws RemoteException {
            bean.ejbRemove();
            PortableRemoteObject.unexportObject(this);
        }

        public EJBHome getEJBHome() {
            return home;
        }

        /**
         * A real container returns a handle to this object; this stub throws RemoteException.
         */
        public Handle getHandle() throws RemoteException {
            throw unsupported();
        }

        public Object getPrimaryKey() throws RemoteException {
            throw unsupported();
        }

        public boolean isIdentical(EJBObject other) {
            return other instanceof org.omg.CORBA.Object
                && ((org.omg.CORBA.Object) other)._is_equivalent(Util.getTie(this).thisObject());
        }
    }

    public static void main(String[] args) throws Exception {
        String port = args[0];
        String name = args.length > 1 ? args[1] : "Logging";
        ORB orb = NamingOrb.start(port);
        Tie tie = Util.getTie(new Home());
        tie.orb(orb);
        Hashtable<String, Object> env = new Hashtable<>();
        env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.cosnaming.CNCtxFactory");
        env.put(Context.PROVIDER_URL, "iiop://localhost:" + port);
        env.put("java.naming.corba.orb", orb);
        new InitialContext(env).rebind(name, tie.thisObject());
        System.out.println(name + " bound on port " + port);
        System.out.flush();
        orb.run();
    }
}
