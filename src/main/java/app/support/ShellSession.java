/*
 * Runs commands in one long-lived sh process and collects their output line by line. open starts
 * the process with error output merged into standard output and starts a daemon thread that queues
 * every output line. execute writes a command followed by an echo of a unique marker, then drains
 * the queue until the marker appears or the time runs out. execute needs a successful open first,
 * since input is set only there.
 */
package app.support;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * A persistent shell process kept open between commands (see RootShell). Only a plain sh is opened:
 * no su exists here, so opening a root shell fails.
 */
public final class ShellSession {
    public String name;
    // set while a command runs, RootShell then uses the spare shell
    public volatile boolean locked = false;
    public Process process;
    public OutputStream input;
    // output lines, read by a thread of their own so that a command can time out
    public final LinkedBlockingQueue<String> lines = new LinkedBlockingQueue<>();
    /**
     * Incremented before each command so that every marker is unique within this shell; shell 'a'
     * gives 3c_end_a_1, then 3c_end_a_2.
     */
    public int commandCount = 0;

    public ShellSession() {
    }

    /**
     * @return true when the shell runs
     */
    public final boolean open(String id, boolean root) {
        name = id;
        if (root) {
            Log.w("3c.lib", "No su available, root shell " + id + " not opened");
            return false;
        }
        try {
            // Merging error output sends error lines through the same queue, in order, and leaves
            // no unread error pipe that could fill up and block the shell.
            process = new ProcessBuilder("sh").redirectErrorStream(true).start();
            input = process.getOutputStream();
            final BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8));
            Thread readerThread = new Thread("3c.shell." + id) {
                @Override
                public void run() {
                    try {
                        String line;
                        while ((line = reader.readLine()) != null) {
                            lines.add(line);
                        }
                    } catch (IOException ignored) {
                    }
                }
            };
            readerThread.setDaemon(true);
            readerThread.start();
            return true;
        } catch (IOException e) {
            Log.e("3c.lib", "Failed to open shell " + id, e);
            process = null;
            return false;
        }
    }

    public final boolean isAlive() {
        if (process == null) {
            return false;
        }
        try {
            // exitValue throws while the process is still running, so returning normally means it
            // has ended.
            process.exitValue();
            return false;
        } catch (IllegalThreadStateException e) {
            return true;
        }
    }

    /**
     * Runs one command (ending with a new line) and adds its output lines to out. Throws when the
     * command does not end within timeout ms.
     */
    public final void execute(String command, ArrayList out, int timeout) throws IOException, InterruptedException, TimeoutException {
        locked = true;
        try {
            // an end marker echoed after the command tells where its output stops
            String marker = "3c_end_" + name + "_" + (++commandCount);
            // Lines left over from an earlier command are dropped so they are not taken as this
            // command's output.
            lines.clear();
            // Without the command's final new line, its last word runs together with the echo
            // ('ls' becomes 'lsecho'). The marker is then never printed and the call times out.
            input.write((command + "echo " + marker + "\n").getBytes(StandardCharsets.UTF_8));
            input.flush();
            long end = System.currentTimeMillis() + timeout;
            while (true) {
                long left = end - System.currentTimeMillis();
                // Each wait uses only the time left, so the timeout bounds the whole command
                // rather than each line. With 1000 ms and a line after 400 ms, the next wait is at
                // most 600 ms.
                String line = left > 0 ? lines.poll(left, TimeUnit.MILLISECONDS) : null;
                if (line == null) {
                    throw new TimeoutException("Command timed out after " + timeout + " ms");
                }
                // endsWith also catches a marker printed right after output that had no final new
                // line; 'done3c_end_a_1' adds 'done' to out.
                if (line.endsWith(marker)) {
                    // output without a final new line ends on the marker's line
                    if (line.length() > marker.length()) {
                        out.add(line.substring(0, line.length() - marker.length()));
                    }
                    return;
                }
                out.add(line);
            }
        } finally {
            locked = false;
        }
    }

    public final void close() {
        if (process != null) {
            try {
                // Sending exit first lets the shell end by itself before destroy stops the
                // process.
                input.write("exit\n".getBytes(StandardCharsets.UTF_8));
                input.flush();
            } catch (IOException ignored) {
            }
            process.destroy();
            process = null;
        }
    }
}
