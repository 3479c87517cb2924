/*
 * Tests EJBHandler and the Logging bean against a separate JVM, started once for the class, that
 * runs com.nokia.flexi.stubs.EJBContainer on a free port. That JVM sends what the bean receives to
 * logger "remote", which has a ConsoleHandler with the format "LEVEL: message". Tests check
 * delivery by reading the child's output through ChildJvm until the expected line shows up. They
 * configure the handler through LogManager, build it from a bean name, factory and URL, call the
 * bean's stubs directly over JNDI, and check that missing or wrong settings are refused.
 */
package com.nokia.flexi.logging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.nokia.flexi.logging.ejb.Logging;
import com.nokia.flexi.logging.ejb.LoggingHome;
import com.nokia.flexi.logging.ejb._LoggingHome_Stub;
import com.nokia.flexi.logging.ejb._Logging_Stub;

import java.io.ByteArrayInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Hashtable;
import java.util.List;
import java.util.logging.LogManager;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.rmi.PortableRemoteObject;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** EJBHandler and the Logging bean, hosted by the container stand-in in a JVM of its own. */
public class EJBHandlerTest {
    /**
     * Prefix of every EJBHandler configuration key.
     */
    private static final String P = "com.nokia.flexi.logging.EJBHandler.";
    /**
     * JNDI factory for the CORBA naming service, reached through the iiop URL below.
     */
    private static final String FACTORY = "com.sun.jndi.cosnaming.CNCtxFactory";
    private static ChildJvm container;
    private static String url;

    @BeforeClass
    public static void startContainer() throws Exception {
        Path config = Files.createTempFile("container", ".properties");
        // The format %4$s: %5$s%n prints the level and then the message, which gives lines such as
        // "MAJOR: disk full" that the tests search for.
        Files.writeString(config, "remote.handlers=java.util.logging.ConsoleHandler\nremote.level=ALL\n"
            + "java.util.logging.ConsoleHandler.level=ALL\n"
            + "java.util.logging.SimpleFormatter.format=%4$s: %5$s%n\n");
        int port = ChildJvm.freePort();
        url = "iiop://localhost:" + port;
        container = new ChildJvm(List.of("-Dcom.sun.CORBA.ORBUseDynamicStub=true",
            "-Djava.util.logging.config.file=" + config,
            "-Dcom.nokia.flexi.logging.LoggingBean.loggerName=remote"),
            "com.nokia.flexi.stubs.EJBContainer", "" + port);
        // Blocks until the child prints a line containing "bound", for up to 30 seconds, so no
        // test looks up the bean before it is there.
        container.lineContaining("bound");
    }

    @AfterClass
    public static void stopContainer() {
        container.close();
    }

    @Test
    public void configuredHandlerSendsRecordsToTheBean() throws Exception {
        LogManager.getLogManager().readConfiguration(new ByteArrayInputStream((
            "handlers=com.nokia.flexi.logging.EJBHandler\nclient.level=ALL\n" + P + "InitialContextFactory=" + FACTORY + "\n"
            + P + "ProviderUrl=" + url + "\n" + P + "defaultLevel=MINOR\n").getBytes("UTF-8")));
        Logger logger = Logger.getLogger("client");
        // DEBUG is below the MINOR defaultLevel, so it should never reach the bean; the line
        // searched for shows the MAJOR message with its parameter filled in.
        logger.log(Level.DEBUG, "filtered out");
        logger.log(Level.MAJOR, "disk {0}", "full");
        List<String> lines = container.linesUntil("MAJOR: disk full");
        // Only the lines read up to the MAJOR line are checked, since the DEBUG record was logged
        // first.
        lines.forEach(line -> assertTrue(line, !line.contains("filtered out")));
    }

    @Test
    public void handlerMadeFromNameFactoryAndUrlSendsRecords() throws Exception {
        // "Logging" is the JNDI name the bean is bound under, the same name the stub test looks
        // up.
        EJBHandler handler = new EJBHandler("Logging", FACTORY, url);
        handler.publish(new LogRecord(Level.CRITICAL, "by constructor"));
        container.lineContaining("CRITICAL: by constructor");
    }

    @Test
    public void stubsCarryDoLoggingWithLevelAndMessage() throws Exception {
        Hashtable<String, String> env = new Hashtable<>();
        env.put(Context.INITIAL_CONTEXT_FACTORY, FACTORY);
        env.put(Context.PROVIDER_URL, url);
        Object ref = new InitialContext(env).lookup("Logging");
        // An IIOP reference has to be narrowed before the cast; the asserts check that the objects
        // are the _LoggingHome_Stub and _Logging_Stub classes.
        LoggingHome home = (LoggingHome) PortableRemoteObject.narrow(ref, LoggingHome.class);
        assertEquals(_LoggingHome_Stub.class, home.getClass());
        Logging logging = home.create();
        assertEquals(_Logging_Stub.class, logging.getClass());
        // Passes a standard java.util.logging level instead of one of this package's levels.
        logging.doLogging(java.util.logging.Level.WARNING, "straight through the stub");
        container.lineContaining("WARNING: straight through the stub");
        // Removes the bean instance that create made.
        logging.remove();
    }

    @Test
    public void refusesMissingOrWrongConfiguration() throws Exception {
        // This configuration has ProviderUrl but no InitialContextFactory, so the no-argument
        // constructor is expected to throw.
        LogManager.getLogManager().readConfiguration(new ByteArrayInputStream(
            (P + "ProviderUrl=" + url + "\n").getBytes("UTF-8")));
        assertThrows(IllegalArgumentException.class, EJBHandler::new);
        // A null URL and a name with nothing bound to it are each expected to be refused.
        assertThrows(IllegalArgumentException.class, () -> new EJBHandler("Logging", FACTORY, null));
        assertThrows(IllegalArgumentException.class, () -> new EJBHandler("NoSuchBean", FACTORY, url));
    }
}
