/*
 * Tests SyslogJNI by running Child in a separate JVM that gets this JVM's java.library.path and a
 * logging configuration choosing SyslogJNI as SyslogHandler's implementation with the perror
 * option. All of that JVM's output is collected once, before the tests run. Both tests search
 * those lines for the messages syslog echoed to standard error, each prefixed by its ident.
 */
package com.nokia.flexi.logging;

import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.logging.Logger;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * SyslogJNI through the native library jlogjni. A child JVM logs with the perror option, so
 * syslog(3) writes each message to its standard error as well.
 */
public class SyslogJNITest {
    /**
     * Filled once by runChild and read by both tests.
     */
    private static List<String> output;

    /** The child: two records through the configured SyslogHandler, then SyslogJNI called directly. */
    public static class Child {
        /**
         * Logs two records through the configured handler, then opens its own ident "JniDirect"
         * with LOG_PERROR and facility 8, logs twice at priority 14 (facility 8 | severity 6) and
         * closes.
         */
        public static void main(String[] args) throws Exception {
            Logger logger = Logger.getLogger("jni");
            logger.log(Level.MAJOR, "first record");
            logger.warning("second record");
            SyslogJNI jni = new SyslogJNI();
            jni.openlog("JniDirect", SyslogHandler.LOG_PERROR, 8);
            // The arguments fill the pattern, giving "3 of four done"; with null arguments the
            // next call's pattern is expected to be printed unchanged.
            jni.syslog(14, "{0} of {1} done", new Object[] {3, "four"});
            jni.syslog(14, "kept {0} as is", null);
            jni.closelog();
        }
    }

    @BeforeClass
    public static void runChild() throws Exception {
        Path config = Files.createTempFile("jni", ".properties");
        // pid=false keeps the process id out of the echoed lines, so the exact strings can match;
        // the format "%4$s: %5$s" gives "MAJOR: first record" after the ident.
        Files.writeString(config, "handlers=com.nokia.flexi.logging.SyslogHandler\n"
            + "com.nokia.flexi.logging.SyslogHandler.implClassName=com.nokia.flexi.logging.SyslogJNI\n"
            + "com.nokia.flexi.logging.SyslogHandler.ident=JniApp\n"
            + "com.nokia.flexi.logging.SyslogHandler.perror=true\n"
            + "com.nokia.flexi.logging.SyslogHandler.pid=false\n"
            + "com.nokia.flexi.logging.SyslogHandler.cons=false\n"
            + "java.util.logging.SimpleFormatter.format=%4$s: %5$s\n");
        // allLines waits up to 30 seconds for the child to exit before draining, and closing the
        // ChildJvm then destroys the process.
        try (ChildJvm child = new ChildJvm(List.of(
                "-Djava.library.path=" + System.getProperty("java.library.path"),
                "-Djava.util.logging.config.file=" + config), Child.class.getName())) {
            output = child.allLines();
        }
    }

    @Test
    public void handlerSendsRecordsThroughSyslog() {
        assertTrue(output.toString(), output.contains("JniApp: MAJOR: first record"));
        assertTrue(output.toString(), output.contains("JniApp: WARNING: second record"));
    }

    @Test
    public void syslogFormatsThePatternWithItsArguments() {
        assertTrue(output.toString(), output.contains("JniDirect: 3 of four done"));
        assertTrue(output.toString(), output.contains("JniDirect: kept {0} as is"));
    }
}
