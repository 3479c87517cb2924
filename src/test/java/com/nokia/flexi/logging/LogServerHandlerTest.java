/*
 * Tests LogServerHandler against a separate JVM running com.nokia.flexi.stubs.LogServer, which
 * receives a port and the name UserServices/NodeManager/Log. The server prints an IOR line and
 * then one line for each event it receives, and each event line contains "ApplicationName=". Tests
 * point the handler at the server either by the IOR or by name. A name is resolved through an ORB
 * whose initial host and port come from a preferences node, holding either plain keys or
 * FSParameter entries. The expected event lines show how a record's parameters, level, logger,
 * source and exception become attributes. clear removes the node properties and all user
 * preferences after each test.
 */
package com.nokia.flexi.logging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.util.List;
import java.util.Properties;
import java.util.logging.LogManager;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.prefs.Preferences;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.omg.CORBA.Any;
import org.omg.CORBA.NameValuePair;
import org.omg.CORBA.ORB;

/** LogServerHandler against the log service stand-in, started in a JVM of its own. */
public class LogServerHandlerTest {
    /**
     * Prefix of every LogServerHandler configuration key.
     */
    private static final String P = "com.nokia.flexi.logging.LogServerHandler.";
    /**
     * System property that names a node holding the ORB's initial host and port as plain keys.
     */
    private static final String ORB_NODE = "com.nokia.flexi.logging.preferencesNode.orb";
    /**
     * System property that names a node holding the same settings as FSParameter entries.
     */
    private static final String LDAP_ORB_NODE = "com.nokia.flexi.logging.ldapPreferencesNode.orb";
    private static ChildJvm server;
    private static int port;
    private static String ior;

    @BeforeClass
    public static void startServer() throws Exception {
        port = ChildJvm.freePort();
        server = new ChildJvm(List.of(), "com.nokia.flexi.stubs.LogServer", "" + port, "UserServices/NodeManager/Log");
        // The whole line returned is used as the logServer value, so the server is expected to
        // print the IOR on a line of its own.
        ior = server.lineContaining("IOR:");
    }

    @AfterClass
    public static void stopServer() {
        server.close();
    }

    @After
    public void clear() throws Exception {
        System.clearProperty(ORB_NODE);
        System.clearProperty(LDAP_ORB_NODE);
        Preferences root = Preferences.userRoot();
        for (String child : root.childrenNames()) {
            root.node(child).removeNode();
        }
    }

    private static void configure(String properties) throws Exception {
        LogManager.getLogManager().readConfiguration(new ByteArrayInputStream(properties.getBytes("UTF-8")));
    }

    /**
     * Returns the next event line and skips any other output.
     */
    private static String nextEvent() throws InterruptedException {
        return server.lineContaining("ApplicationName=");
    }

    @Test
    public void recordByIorArrivesWithItsAttributes() throws Exception {
        configure("handlers=com.nokia.flexi.logging.LogServerHandler\nserver.test.level=ALL\n" + P + "logServer=" + ior + "\n"
            + P + "applicationName=TestApp\n" + P + "defaultLevel=MINOR\n"
            + "java.util.logging.SimpleFormatter.format=%4$s %5$s\n");
        Logger logger = Logger.getLogger("server.test");
        // If this DEBUG record were sent, nextEvent would return it first and the exact-match
        // assertion below would fail.
        logger.log(Level.DEBUG, "filtered out");
        LogRecord record = new LogRecord(Level.MAJOR, "disk {0}");
        record.setLoggerName("server.test");
        record.setSourceClassName("a.B");
        record.setSourceMethodName("run");
        record.setThrown(new IllegalStateException("boom"));
        // Three kinds of parameter: the NameValuePair becomes k1=v1, each entry of the Properties
        // object becomes an attribute (k2=v2), and the plain string is left out of the attributes.
        Any value = ORB.init().create_any();
        value.insert_string("v1");
        Properties properties = new Properties();
        properties.setProperty("k2", "v2");
        record.setParameters(new Object[] {new NameValuePair("k1", value), properties, "not an attribute"});
        logger.log(record);
        // The expected line is the sequence number, then the parameter attributes, then Level,
        // Scope (the logger name), ApplicationName, the Message as the raw pattern, TimeStamp in
        // milliseconds, the source class and method, ThreadId, and Thrown as the exception's
        // toString.
        assertEquals(record.getSequenceNumber() + " | k1=v1 | k2=v2 | Level=MAJOR | Scope=server.test"
            + " | ApplicationName=TestApp | Message=disk {0} | TimeStamp=" + record.getMillis()
            + " | SrcClassName=a.B | SrcMethodName=run | ThreadId=" + record.getThreadID()
            + " | Thrown=java.lang.IllegalStateException: boom", nextEvent());

        // With a formatter set, Message carries the formatter's output: the pattern "%4$s %5$s"
        // gives "MINOR took 5 ms" and SimpleParameterFormatter appends " 5 ms"; no Scope is
        // expected, since this record has no logger name set.
        Logger.getLogger("").getHandlers()[0].setFormatter(new SimpleParameterFormatter());
        LogRecord formatted = new LogRecord(Level.MINOR, "took {0}");
        formatted.setParameters(new Object[] {"5 ms"});
        logger.log(formatted);
        String line = nextEvent();
        assertTrue(line, line.startsWith(formatted.getSequenceNumber() + " | Level=MINOR | ApplicationName=TestApp"
            + " | Message=MINOR took 5 ms 5 ms | TimeStamp=" + formatted.getMillis() + " | "));
    }

    @Test
    public void resolvesTheNameThroughEitherOrbPreferencesNode() throws Exception {
        // logServer is a name, not an IOR, so it has to be resolved through naming; useOrbNode
        // supplies the host and port for that.
        configure(P + "logServer=UserServices/NodeManager/Log\n" + P + "applicationName=ByName\n");
        useOrbNode();
        assertDelivered(new LogServerHandler());

        // With the plain node property cleared, the second handler can get the host and port only
        // from the FSParameter node.
        System.clearProperty(ORB_NODE);
        Preferences ldapNode = Preferences.userRoot().node("orb/ldap");
        parameter(ldapNode.node("host"), "org.omg.CORBA.ORBInitialHost", "127.0.0.1");
        parameter(ldapNode.node("port"), "org.omg.CORBA.ORBInitialPort", "" + port);
        System.setProperty(LDAP_ORB_NODE, "orb/ldap");
        assertDelivered(new LogServerHandler());
    }

    /** Points the handler's ORB at the stand-in's naming service through the plain preferences node. */
    private static void useOrbNode() {
        Preferences orbNode = Preferences.userRoot().node("orb/plain");
        orbNode.put("org.omg.CORBA.ORBInitialHost", "127.0.0.1");
        orbNode.put("org.omg.CORBA.ORBInitialPort", "" + port);
        System.setProperty(ORB_NODE, "orb/plain");
    }

    /**
     * Writes one FSParameter entry, the form in which the node named by LDAP_ORB_NODE is read.
     */
    private static void parameter(Preferences entry, String id, String value) {
        entry.put("objectClass", "FSParameter");
        entry.put("fsParameterId", id);
        entry.put("fsParameterValue", value);
    }

    /**
     * Publishes straight to the handler, bypassing any logger, and checks that the next event
     * starts with the record's sequence number, level, application name and message.
     */
    private static void assertDelivered(LogServerHandler handler) throws Exception {
        LogRecord record = new LogRecord(Level.CRITICAL, "by name");
        handler.publish(record);
        String line = nextEvent();
        assertTrue(line, line.startsWith(record.getSequenceNumber() + " | Level=CRITICAL | ApplicationName=ByName | Message=by name"));
    }

    @Test
    public void refusesMissingOrWrongConfiguration() throws Exception {
        // A missing logServer, a missing applicationName and a null application name are each
        // expected to be refused.
        configure(P + "applicationName=App\n");
        assertThrows(IllegalArgumentException.class, LogServerHandler::new);
        configure(P + "logServer=" + ior + "\n");
        assertThrows(IllegalArgumentException.class, LogServerHandler::new);
        assertThrows(IllegalArgumentException.class, () -> new LogServerHandler(ior, null));

        useOrbNode();
        // With naming reachable, a name that is not bound and a name that resolves to the parent
        // context instead of the log are both refused.
        configure(P + "logServer=UserServices/NoSuchLog\n" + P + "applicationName=App\n");
        assertThrows(IllegalArgumentException.class, LogServerHandler::new);
        configure(P + "logServer=UserServices/NodeManager\n" + P + "applicationName=App\n");
        assertThrows(IllegalArgumentException.class, LogServerHandler::new);
    }
}
