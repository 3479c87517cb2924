/*
 * Tests SimpleParameterFormatter. By these expectations, it formats the record with the configured
 * SimpleFormatter pattern and then appends a space and the parameters joined by ", ", placing them
 * before the pattern's final line ending when the pattern has one.
 */
package com.nokia.flexi.logging;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.util.logging.LogManager;
import java.util.logging.LogRecord;

import org.junit.Test;

public class SimpleParameterFormatterTest {
    private static final String NL = System.lineSeparator();

    private static String format(String pattern, String message, Object[] params) throws Exception {
        LogManager.getLogManager().readConfiguration(new ByteArrayInputStream(
            ("java.util.logging.SimpleFormatter.format=" + pattern).getBytes("ISO-8859-1")));
        LogRecord record = new LogRecord(Level.MAJOR, message);
        record.setParameters(params);
        return new SimpleParameterFormatter().format(record);
    }

    @Test
    public void appendsParametersBeforeTheLineEnding() throws Exception {
        // "took {0} ms" with 5 gives "took 5 ms", and " 5, null, x" is appended before the line
        // ending, with null written as "null".
        assertEquals("MAJOR: took 5 ms 5, null, x" + NL,
            format("%4$s: %5$s%n", "took {0} ms", new Object[] {5, null, "x"}));
    }

    @Test
    public void keepsTheFormatOfRecordsWithoutParametersAndInnerLineBreaks() throws Exception {
        // No parameters at all adds nothing, while an empty array still adds the separating space;
        // a line break inside the message stays, and the parameters go only before the final line
        // ending.
        assertEquals("MAJOR: plain" + NL, format("%4$s: %5$s%n", "plain", null));
        assertEquals("MAJOR: plain " + NL, format("%4$s: %5$s%n", "plain", new Object[0]));
        assertEquals("MAJOR: a" + NL + "b p" + NL, format("%4$s: %5$s%n", "a" + NL + "b", new Object[] {"p"}));
    }

    @Test
    public void addsNoLineEndingWhereTheFormatHasNone() throws Exception {
        // With no %n in the pattern, the parameters go at the very end.
        assertEquals("MAJOR: m p", format("%4$s: %5$s", "m", new Object[] {"p"}));
    }
}
