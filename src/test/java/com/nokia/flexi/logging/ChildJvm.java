package com.nokia.flexi.logging;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** A JVM started on the test class path; its standard output and error are read as lines. */
class ChildJvm implements AutoCloseable {
    private final Process process;
    private final BlockingQueue<String> lines = new LinkedBlockingQueue<>();
    private final Thread reader;

    ChildJvm(List<String> jvmOptions, String mainClass, String... args) throws IOException {
        List<String> command = new ArrayList<>();
        // Uses the same java binary and class path as the test JVM, so the child can load the test
        // classes.
        command.add(Paths.get(System.getProperty("java.home"), "bin", "java").toString());
        command.addAll(jvmOptions);
        command.add("-cp");
        command.add(System.getProperty("java.class.path"));
        command.add(mainClass);
        command.addAll(Arrays.asList(args));
        // Standard error is merged into standard output, so one reader sees both in arrival order.
        process = new ProcessBuilder(command).redirectErrorStream(true).start();
        // Reads continuously so the child never blocks on a full output pipe; lines wait in the
        // queue until a test asks for them.
        reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                for (String line = in.readLine(); line != null; line = in.readLine()) {
                    lines.add(line);
                }
            } catch (IOException e) {
                lines.add("read failed: " + e);
            }
        });
        // Daemon, so a child that keeps its output open cannot keep the test JVM alive.
        reader.setDaemon(true);
        reader.start();
    }

    /**
     * The port is free only at this moment; the socket is closed before returning, so another
     * process could still take it.
     */
    static int freePort() throws IOException {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    /** The next line that contains the text, skipping others; fails after 30 seconds. */
    String lineContaining(String text) throws InterruptedException {
        List<String> read = linesUntil(text);
        return read.get(read.size() - 1);
    }

    /** The lines up to and including the next one that contains the text; fails after 30 seconds. */
    List<String> linesUntil(String text) throws InterruptedException {
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(30);
        List<String> read = new ArrayList<>();
        // Every poll waits only for the time left before the shared 30-second deadline; null means
        // the deadline passed.
        for (String line; (line = lines.poll(end - System.nanoTime(), TimeUnit.NANOSECONDS)) != null; ) {
            read.add(line);
            if (line.contains(text)) {
                return read;
            }
        }
        throw new AssertionError("no line with \"" + text + "\"; read " + read);
    }

    /** Every line read so far, and all that come before the JVM exits. */
    List<String> allLines() throws InterruptedException {
        // Waits for exit and for the reader to reach end of stream, so no trailing line is missed;
        // each wait gives up after 30 seconds.
        process.waitFor(30, TimeUnit.SECONDS);
        reader.join(TimeUnit.SECONDS.toMillis(30));
        List<String> all = new ArrayList<>();
        lines.drainTo(all);
        return all;
    }

    @Override
    public void close() {
        process.destroyForcibly();
    }
}
