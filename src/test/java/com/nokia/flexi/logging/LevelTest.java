/*
 * Tests the package's Level: parse resolves its own names and numbers as well as standard ones,
 * refuses anything unknown, and serializing a custom level and reading it back gives the same
 * instance.
 */
package com.nokia.flexi.logging;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.junit.Test;

public class LevelTest {

    @Test
    public void parsesCustomAndStandardNamesAndNumbers() {
        assertSame(Level.MAJOR, Level.parse("MAJOR"));
        assertSame(Level.CRITICAL, Level.parse("CRITICAL"));
        // By these asserts, MINOR has the value 1000, DEBUG 700 and CRITICAL 1020, while 800 still
        // resolves to the standard INFO.
        assertSame(Level.MINOR, Level.parse("1000"));
        assertSame(Level.DEBUG, Level.parse("700"));
        assertSame(Level.CRITICAL, Level.parse("1020"));
        assertSame(java.util.logging.Level.WARNING, Level.parse("WARNING"));
        assertSame(java.util.logging.Level.INFO, Level.parse("800"));
    }

    @Test
    public void refusesUnknownNamesAndNumbers() {
        assertThrows(IllegalArgumentException.class, () -> Level.parse("NOTALEVEL"));
        // The standard parse would create an anonymous level for an unknown number such as 1234;
        // this parse is expected to throw instead.
        assertThrows(IllegalArgumentException.class, () -> Level.parse("1234"));
        assertThrows(NullPointerException.class, () -> Level.parse(null));
    }

    @Test
    public void deserializedLevelIsTheCanonicalInstance() throws Exception {
        for (java.util.logging.Level level : new java.util.logging.Level[] {Level.MAJOR, Level.MINOR, Level.DEBUG}) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
                out.writeObject(level);
            }
            try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
                // assertSame needs readObject to return the canonical constant, not a new instance
                // that is merely equal to it.
                assertSame(level, in.readObject());
            }
        }
    }
}
