package app.support;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

import lib3c.lib3c_root;

/**
 * Runs shell commands, as root or not, either through the lib3c daemon or through
 * shared persistent shells that are reopened when broken.
 */
public final class RootShell {
    /**
     * Keys are "main_su", "main_sh", "spare_su" and "spare_sh". The constructor reads and fills
     * this map while holding its lock.
     */
    public static final HashMap shells = new HashMap();
    /**
     * Counts su open attempts since the last success. After 5 failures, no further su shell is
     * opened until the count returns to 0.
     */
    public static int shellAttempts = 0;

    public final boolean root;
    public final ArrayList output;
    public String command;
    public ShellSession shell;
    public boolean broken;

    public RootShell(final String command) {
        this(command, lib3c_root.rooted);
    }

    public RootShell(final String command, final boolean root) {
        output = new ArrayList();

        this.command = command;
        this.root = root;
        // The main shell is preferred. The spare shell is used only while the main one is locked.
        String id = "main_" + (root ? "su" : "sh");

        synchronized (shells) {
            shell = (ShellSession) shells.get(id);
            if (shell == null || !shell.isAlive()) {
                openShell("main", root, true);
            }
            else if (shell.locked) {
                // main shell is locked, use the spare one
                id = "spare_" + (root ? "su" : "sh");
                shell = (ShellSession) shells.get(id);
                if (shell == null || !shell.isAlive()) {
                    openShell("spare", root, true);
                }
            }
        }
    }

    public final synchronized void openShell(String id, final boolean root, boolean threading) {
        // open a new shell
        shell = new ShellSession();
        // root commands may go through the daemon instead
        if (threading && !broken && root && lib3c_root.isDaemonEnabled()) {
            shell.name = id;
            // This path returns before registering the shell, so the map keeps no entry and later
            // constructors call openShell again.
            lib3c_root.rooted = lib3c_root.startDaemon();
            return;
        }
        if (root) {
            if (shellAttempts++ < 5) {
                final String message = "Loading SU shell - " + this;
                Log.w("3c.lib", message);
                lib3c_root.rooted = shell.open(id, true);
                if (shell.isAlive()) {
                    shellAttempts = 0;
                }
            } else {
                final String message = "Max attempt to load SU shell reached - ";
                Log.w("3c.lib", message);
            }
        } else
            shell.open(id, false);
        // The suffix makes the key match the constructor's lookup, for example "main" with root
        // becomes "main_su".
        id = id + "_" + (root ? "su" : "sh");
        shells.put(id, shell);
    }

    /**
     * Runs the command, through the daemon for root commands when available,
     * otherwise through the shell.
     */
    public final RootShell run(final int timeout) {
        // Root commands try the daemon first with a fixed 15000 ms limit; the timeout argument
        // applies only to the shell path. A null result falls through to the shell.
        if (!broken && root) {
            final ArrayList data = lib3c_root.runDaemonCommand(15000, command, true);
            if (data != null) {
                output.addAll(data);
                command = null;
                return this;
            }
        }
        synchronized (shell) {
            final ArrayList commandOutput = new ArrayList();
            try {
                // add a nl at the end of command if needed
                if (command.length() > 0 && command.charAt(command.length() - 1) != '\n') {
                    command += "\n";
                }
                // check if shell is opened
                if (!shell.isAlive()) {
                    // Passing false for threading skips the daemon branch, so a real shell is
                    // opened here. The shared map is changed under its lock, as in the constructor.
                    synchronized (shells) {
                        openShell(shell.name, root, false);
                    }
                }
                // make sure our shell was opened
                if (shell.isAlive()) {
                    shell.execute(command, commandOutput, timeout);
                }
                command = null;
                // Report output if any
                if (commandOutput.size() != 0) {
                    synchronized (output) {
                        output.addAll(commandOutput);
                    }
                }
            } catch (final Exception ex) {
                // Partial output from 3c.jar commands is kept. Every failure appends "Failed to
                // run command" and closes the shell, so the next run reopens it.
                if (command != null && command.contains("3c.jar") && commandOutput.size() != 0) {
                    output.addAll(commandOutput);
                } else {
                    Log.e("3c.lib", "Failed to run command (" + root + ")", ex);
                }
                shell.close();
                output.add("Failed to run command");
            }
            command = null;
            return this;
        }
    }

    @Override
    public final void finalize() throws Throwable {
        super.finalize();
    }

}
