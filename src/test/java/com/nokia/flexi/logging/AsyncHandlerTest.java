/*
 * Tests for AsyncHandler build it either through LogManager configuration or through its
 * two-argument constructor, always with the nested Target handler as the destination it creates by
 * class name. Target adds each published message to a shared static list. When a latch pair is
 * set, Target blocks inside publish, so a test can hold one record in the target while more
 * records queue. AsyncHandler creates the Target instances itself, so the test reaches their state
 * only through statics, and reset clears that state before each test. The tests check order after
 * flush, dropping on a full buffer, draining on close, and refusal of bad settings.
 */
package com.nokia.flexi.logging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.logging.ErrorManager;
import java.util.logging.Handler;
import java.util.logging.LogManager;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.Before;
import org.junit.Test;

public class AsyncHandlerTest {

    /** The target handler, made by AsyncHandler from its class name. */
    public static class Target extends Handler {
        /**
         * Synchronized because publish runs on a thread other than the test thread that reads the
         * list.
         */
        static final List<String> published = Collections.synchronizedList(new ArrayList<>());
        /**
         * Volatile, like the latches below, because the test thread writes these and the thread
         * calling publish or close reads them.
         */
        static volatile boolean closed;
        static volatile CountDownLatch entered;
        static volatile CountDownLatch release;

        @Override
        public void publish(LogRecord record) {
            // When entered is set, publish signals it and then waits on release, so the record
            // stays inside the target and later records have to wait in the buffer.
            if (entered != null) {
                entered.countDown();
                try {
                    release.await();
                } catch (InterruptedException e) {
                    // Restores the interrupt flag so the caller can still see it, and the message
                    // is still added.
                    Thread.currentThread().interrupt();
                }
            }
            published.add(record.getMessage());
        }

        @Override
        public void flush() {
        }

        @Override
        public void close() {
            closed = true;
        }
    }

    /**
     * release is left as it was, because publish reads release only while entered is non-null.
     */
    @Before
    public void reset() {
        Target.published.clear();
        Target.closed = false;
        Target.entered = null;
    }

    /**
     * ISO-8859-1 is the encoding Properties.load uses for a byte stream, and LogManager reads its
     * configuration that way.
     */
    private static void configure(String properties) throws Exception {
        LogManager.getLogManager().readConfiguration(
            new ByteArrayInputStream(properties.getBytes("ISO-8859-1")));
    }

    /**
     * The root logger ends up with a single AsyncHandler that has the given bufferSize and Target
     * as its target; async.level=ALL lets every record from the "async" logger through, so the
     * handler's MINOR defaultLevel is what keeps DEBUG out.
     */
    private static AsyncHandler configuredHandler(String bufferSize) throws Exception {
        configure("handlers=com.nokia.flexi.logging.AsyncHandler\nasync.level=ALL\n"
            + "com.nokia.flexi.logging.AsyncHandler.bufferSize=" + bufferSize + "\n"
            + "com.nokia.flexi.logging.AsyncHandler.target=" + Target.class.getName() + "\n"
            + "com.nokia.flexi.logging.AsyncHandler.defaultLevel=MINOR\n");
        // readConfiguration drops the earlier handlers, so exactly one is expected here.
        Handler[] handlers = Logger.getLogger("").getHandlers();
        assertEquals(1, handlers.length);
        return (AsyncHandler) handlers[0];
    }

    @Test
    public void recordsReachTheTargetInOrderByFlush() throws Exception {
        AsyncHandler handler = configuredHandler("100");
        Logger logger = Logger.getLogger("async");
        // 50 records fit in a buffer of 100, so none should be dropped.
        for (int i = 0; i < 50; i++) {
            logger.log(Level.MAJOR, "m" + i);
        }
        logger.log(Level.DEBUG, "below the handler level");
        // The assertion right after this relies on flush waiting until every queued record has
        // reached Target.
        handler.flush();
        List<String> expected = new ArrayList<>();
        for (int i = 0; i < 50; i++) {
            expected.add("m" + i);
        }
        assertEquals(expected, Target.published);
    }

    @Test
    public void fullBufferDropsTheRecordAndReportsIt() throws Exception {
        // With bufferSize 2, "taken" is held inside Target, "queued1" and "queued2" fill both
        // slots, and "dropped" is refused and reported once as "Buffer is full".
        AsyncHandler handler = configuredHandler("2");
        List<String> errors = Collections.synchronizedList(new ArrayList<>());
        handler.setErrorManager(new ErrorManager() {
            @Override
            public void error(String msg, Exception ex, int code) {
                errors.add(msg);
            }
        });
        Target.entered = new CountDownLatch(1);
        Target.release = new CountDownLatch(1);
        handler.publish(new LogRecord(Level.MAJOR, "taken"));
        // Waiting here makes sure "taken" has left the buffer before the next three are published;
        // otherwise it would still hold a slot and a different record would be dropped.
        Target.entered.await();
        handler.publish(new LogRecord(Level.MAJOR, "queued1"));
        handler.publish(new LogRecord(Level.MAJOR, "queued2"));
        handler.publish(new LogRecord(Level.MAJOR, "dropped"));
        assertEquals(Collections.singletonList("Buffer is full"), errors);
        // Cleared before release so that the records that follow pass through publish without
        // blocking.
        Target.entered = null;
        Target.release.countDown();
        handler.flush();
        assertEquals(List.of("taken", "queued1", "queued2"), Target.published);
    }

    /**
     * The timeout turns a hang in flush after close into a test failure instead of a stuck build.
     */
    @Test(timeout = 10000)
    public void closeDrainsAndClosesTheTargetAndLaterRecordsDoNotHangFlush() throws Exception {
        AsyncHandler handler = new AsyncHandler(10, Target.class.getName());
        for (int i = 0; i < 5; i++) {
            handler.publish(new LogRecord(Level.MAJOR, "c" + i));
        }
        handler.close();
        assertEquals(List.of("c0", "c1", "c2", "c3", "c4"), Target.published);
        assertTrue(Target.closed);
        // A record published after close must not reach the closed target, and the flush after it
        // must still return.
        handler.publish(new LogRecord(Level.MAJOR, "after close"));
        handler.flush();
        assertEquals(5, Target.published.size());
    }

    @Test
    public void refusesABadBufferSizeOrTarget() throws Exception {
        // "0" is out of range and "many" is not a number; both are expected to throw.
        for (String size : new String[] {"0", "many"}) {
            configure("com.nokia.flexi.logging.AsyncHandler.bufferSize=" + size + "\n"
                + "com.nokia.flexi.logging.AsyncHandler.target=" + Target.class.getName() + "\n");
            assertThrows(IllegalArgumentException.class, AsyncHandler::new);
        }
        // An empty configuration leaves bufferSize and target unset, so the no-argument
        // constructor has nothing to build from.
        configure("");
        assertThrows(IllegalArgumentException.class, AsyncHandler::new);
        // An unknown class name and a class that is not a Handler are both refused.
        assertThrows(IllegalArgumentException.class, () -> new AsyncHandler(5, "no.such.Handler"));
        assertThrows(IllegalArgumentException.class, () -> new AsyncHandler(5, "java.lang.String"));
    }
}
