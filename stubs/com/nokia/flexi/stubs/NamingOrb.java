/*
 * Part of the stand-ins (LogServer, EJBContainer): starts an ORB whose objects and CosNaming
 * service listen on one port, with the RootPOA's manager active.
 */
package com.nokia.flexi.stubs;

import java.util.Properties;

import org.omg.CORBA.ORB;
import org.omg.PortableServer.POA;
import org.omg.PortableServer.POAHelper;

class NamingOrb {
    static ORB start(String port) throws Exception {
        Properties props = new Properties();
        props.setProperty("org.omg.CORBA.ORBInitialPort", port);
        props.setProperty("com.sun.CORBA.POA.ORBPersistentServerPort", port);
        props.setProperty("com.sun.CORBA.POA.ORBServerId", "1000000");
        ORB orb = ORB.init(new String[0], props);
        new com.sun.corba.se.impl.naming.cosnaming.TransientNameService((com.sun.corba.se.spi.orb.ORB) orb);
        POA rootPOA = POAHelper.narrow(orb.resolve_initial_references("RootPOA"));
        rootPOA.the_POAManager().activate();
        return orb;
    }
}
