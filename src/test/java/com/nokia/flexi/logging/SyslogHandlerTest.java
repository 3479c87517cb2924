/*
 * Tests SyslogHandler sending UDP packets to a DatagramSocket bound to a free port on the loopback
 * address, opened before each test and closed after it. receive reads one packet as US-ASCII, and
 * the five-second timeout makes a lost packet fail the test. Tests check the packet layout
 * produced from a LogManager configuration, the mapping from levels to syslog severities and the
 * 1024-byte cap through the full constructor, and the refusal of bad settings.
 */
package com.nokia.flexi.logging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.time.LocalDate;
import java.time.format.TextStyle;
import java.util.Locale;
import java.util.logging.Handler;
import java.util.logging.LogManager;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** SyslogHandler over UDP, against a socket on the loopback address that reads what arrives. */
public class SyslogHandlerTest {
    private static final InetAddress LOOPBACK = InetAddress.getLoopbackAddress();
    private DatagramSocket receiver;

    @Before
    public void listen() throws Exception {
        // Port 0 lets the system choose a free port; socketProperties and the constructor calls
        // then pass it to the handler.
        receiver = new DatagramSocket(0, LOOPBACK);
        receiver.setSoTimeout(5000);
    }

    @After
    public void stop() {
        receiver.close();
    }

    private String receive() throws Exception {
        // The buffer is larger than the 1024-byte cap, so an over-long packet would show up in the
        // length check.
        DatagramPacket packet = new DatagramPacket(new byte[2048], 2048);
        receiver.receive(packet);
        return new String(packet.getData(), 0, packet.getLength(), "US-ASCII");
    }

    private static void configure(String properties) throws Exception {
        LogManager.getLogManager().readConfiguration(
            new ByteArrayInputStream(properties.getBytes("UTF-8")));
    }

    private String socketProperties() {
        return "com.nokia.flexi.logging.SyslogHandler.socketHostName=" + LOOPBACK.getHostAddress() + "\n"
            + "com.nokia.flexi.logging.SyslogHandler.socketPortNumber=" + receiver.getLocalPort() + "\n";
    }

    @Test
    public void configuredHandlerSendsThePacket() throws Exception {
        // Facility user is 1<<3 = 8 and MAJOR maps to severity 2, so the priority is <10>; the
        // non-ASCII é, the tab and the trailing line ending each come out as '.', which gives
        // "caf..full.".
        configure("handlers=com.nokia.flexi.logging.SyslogHandler\nsyslog.level=ALL\n" + socketProperties()
            + "com.nokia.flexi.logging.SyslogHandler.facility=user\n"
            + "com.nokia.flexi.logging.SyslogHandler.ident=MyApp\n"
            + "com.nokia.flexi.logging.SyslogHandler.pid=true\n"
            + "com.nokia.flexi.logging.SyslogHandler.ndelay=false\n"
            + "com.nokia.flexi.logging.SyslogHandler.defaultLevel=INFO\n"
            + "java.util.logging.SimpleFormatter.format=%4$s %5$s%n\n");
        Logger logger = Logger.getLogger("syslog");
        logger.log(Level.DEBUG, "below the handler level");
        logger.log(Level.MAJOR, "caf\u00e9\tfull");
        String packet = receive();
        LocalDate today = LocalDate.now();
        // The day of the month is padded to two characters with a space, as in "Mar  5 ".
        String monthDay = today.getMonth().getDisplayName(TextStyle.SHORT, Locale.ENGLISH)
            + String.format(" %2d ", today.getDayOfMonth());
        assertTrue(packet, packet.startsWith("<10>" + monthDay));
        assertTrue(packet, packet.matches("<10>\\w{3} [ \\d]\\d \\d\\d:\\d\\d:\\d\\d MyApp\\[java\\]:MAJOR caf\\.\\.full\\."));
    }

    @Test
    public void mapsLevelsToSeveritiesAtTheirEdges() throws Exception {
        // Every priority is expected to be 8 | severity, so CRITICAL gives <9> and FINE gives
        // <15>.
        Handler handler = new SyslogHandler("8", "edges", false, false, false, true,
            LOOPBACK, receiver.getLocalPort());
        java.util.logging.Level[] levels = {Level.CRITICAL, Level.MAJOR, Level.MINOR,
            java.util.logging.Level.WARNING, java.util.logging.Level.INFO, Level.DEBUG,
            java.util.logging.Level.FINE};
        // CRITICAL 1, MAJOR 2, MINOR 3, WARNING 4, INFO 6, and both DEBUG and FINE 7; severity 5
        // is never produced by these levels.
        int[] severities = {1, 2, 3, 4, 6, 7, 7};
        for (int i = 0; i < levels.length; i++) {
            handler.publish(new LogRecord(levels[i], "m"));
            String packet = receive();
            assertTrue(packet, packet.startsWith("<" + (8 | severities[i]) + ">"));
            assertTrue(packet, packet.contains(" edges:"));
        }
        // A 2000-character message is cut so that the whole packet is exactly 1024 bytes.
        handler.publish(new LogRecord(Level.MAJOR, "x".repeat(2000)));
        assertEquals(1024, receive().length());
        handler.close();
    }

    @Test
    public void refusesBadConfiguration() throws Exception {
        // Each entry is wrong for a different reason: an unknown facility name, a numeric
        // facility, a pid that is not a boolean, an ident of 33 characters, an ident with a tab, a
        // port above 65535, and an implementation class that does not exist.
        String[] bad = {
            "facility=users", "facility=1", "pid=yes",
            "ident=" + "x".repeat(33), "ident=tab\\there", "socketPortNumber=70000",
            "implClassName=no.such.Syslog"};
        for (String line : bad) {
            // The valid socket settings are included, so that only the one bad line can cause the
            // failure.
            configure(socketProperties() + "com.nokia.flexi.logging.SyslogHandler." + line + "\n");
            assertThrows(line, IllegalArgumentException.class, SyslogHandler::new);
        }
        // A class that exists but is of the wrong type gives ClassCastException, not
        // IllegalArgumentException.
        configure("com.nokia.flexi.logging.SyslogHandler.implClassName=java.lang.String\n");
        assertThrows(ClassCastException.class, SyslogHandler::new);
        // Port 65536 and a null address are refused by the constructor as well.
        assertThrows(IllegalArgumentException.class, () -> new SyslogHandler("user", "id",
            false, false, false, false, LOOPBACK, 65536));
        assertThrows(IllegalArgumentException.class, () -> new SyslogHandler("user", "id",
            false, false, false, false, null, 514));
    }
}
