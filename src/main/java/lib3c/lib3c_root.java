/*
 * Keeps the process's application context and offers file and shell helpers to other classes. The
 * root flags are plain static fields that start as false or 0, and nothing here sets them
 * otherwise. So every root branch either fails or hands its work to RootShell, while the file
 * operations use java.io and java.nio. getAppContext and getContext return null until init has
 * run.
 */
package lib3c;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermission;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import app.support.RootShell;

/**
 * Root access and file operations of the library. The application context is kept here from
 * start-up. No su binary or root daemon is used: the root state stays false, commands that need
 * root fail as on an unrooted phone, and plain commands and file operations run with the app's
 * own rights.
 */
public class lib3c_root {
    public static Context appContext = null;

    /**
     * Only read here; checkRoot, hasRoot and isRooted all report it.
     */
    public static boolean rooted = false;
    public static boolean rootAvailable = false;
    // cleared to have the root state checked again
    public static boolean rootChecked = false;
    public static boolean suAvailable = false;
    public static boolean rootGranted = false;
    public static boolean selinuxRooted = false;
    public static boolean session = false;
    // 0 no root
    public static int rootState = 0;
    // 0 no root mode (no su, no daemon)
    public static int rootMode = 0;
    public static String rootTag = "none";
    /**
     * Log tag for every message of this class.
     */
    public static String tag = "3c.root";

    /**
     * Keeps the application context of the process.
     */
    public static void init(Context context) {
        if (context != null) {
            Context app = context.getApplicationContext();
            // The state is logged only on the first call; later calls just replace the stored
            // context.
            if (appContext == null) {
                Log.d(tag, "Root state " + rootState + " mode " + rootMode + " (" + rootTag + ")");
            }
            // Falls back to the given context when it has no application context.
            appContext = app != null ? app : context;
        }
    }

    public static void initFromReceiver(Context context) {
        init(context);
    }

    /**
     * @return the root mode after init, 0 when running without root
     */
    public static int getRootMode(Context context) {
        init(context);
        return rootMode;
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static Context getContext() {
        return appContext;
    }

    /**
     * @return 0 when root access is granted, else -1
     */
    public static int checkRoot(Context context) {
        init(context);
        // rooted is never set in this class, so this returns -1 unless another class sets it.
        return rooted ? 0 : -1;
    }

    public static boolean isRootAvailable() {
        return rootAvailable;
    }

    public static boolean hasRoot() {
        return rooted;
    }

    public static boolean isRooted() {
        return rooted;
    }

    public static boolean isLibraryLoaded() {
        return false;
    }

    public static boolean isDaemonEnabled() {
        return false;
    }

    public static boolean startDaemon() {
        return false;
    }

    /**
     * No root daemon runs: the caller falls back to its shell.
     */
    public static ArrayList runDaemonCommand(int timeout, String command, boolean root) {
        // Callers always get null here, never a list.
        return null;
    }

    public static ArrayList<String> runCommand(String command, boolean root) {
        // Default timeout of 15000, passed on to RootShell.run.
        return runCommand(15000, command, root);
    }

    /**
     * Runs a command in the shared shell and returns its output lines (empty when the shell can't
     * run it, e.g. as root).
     */
    public static ArrayList<String> runCommand(int timeout, String command, boolean root) {
        return new RootShell(command, root).run(timeout).output;
    }

    /**
     * @return the lines of a file, or null when it can't be read (as root: what the shell gives)
     */
    public static ArrayList<String> readLines(String path, boolean root) {
        if (root) {
            // Single quotes keep a path with spaces as one shell argument.
            return runCommand("cat '" + path + "'", true);
        }
        ArrayList<String> lines = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(new FileReader(path))) {
            String line;
            while ((line = reader.readLine()) != null) {
                lines.add(line);
            }
        } catch (IOException e) {
            // Any read error discards the lines read so far.
            return null;
        }
        return lines;
    }

    /**
     * Writes content to path, creating its folders.
     */
    public static boolean writeFile(String content, String path) {
        File file = new File(path);
        File parent = file.getParentFile();
        // mkdirs is tried only when the folder is missing, so an existing folder never counts as a
        // failure.
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            Log.e(tag, "Failed to create folder of " + path);
            return false;
        }
        // FileOutputStream truncates an existing file, and the text is always written as UTF-8.
        try (OutputStreamWriter writer = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
            writer.write(content);
            return true;
        } catch (IOException e) {
            Log.e(tag, "Failed to write " + path, e);
            return false;
        }
    }

    public static boolean exists(String path) {
        return new File(path).exists();
    }

    public static boolean mkdir(String path) {
        File dir = new File(path);
        // Succeeds when the folder already exists; a plain file at that path makes both checks
        // false.
        return dir.isDirectory() || dir.mkdirs();
    }

    public static boolean remove(String path) {
        File file = new File(path);
        // Children go first because a folder can be deleted only when empty; their results are
        // ignored and the final check decides.
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    remove(child.getPath());
                }
            }
        }
        // A path that is already gone counts as removed, so removing a missing path returns true.
        return file.delete() || !file.exists();
    }

    public static boolean move(String src, String dst) {
        // The source is removed only when every part of the copy succeeded, since && stops at the
        // first false.
        if (new File(src).renameTo(new File(dst))) {
            return true;
        }
        // another file system: copy then remove
        return copy(src, dst) && remove(src);
    }

    public static boolean copy(String src, String dst) {
        File source = new File(src);
        File target = new File(dst);
        if (target.isDirectory()) {
            // An existing folder as target means copying into it: copy("/a/b.txt", "/c") with /c a
            // folder writes /c/b.txt.
            target = new File(target, source.getName());
        }
        if (source.isDirectory()) {
            if (!mkdir(target.getPath())) {
                return false;
            }
            File[] children = source.listFiles();
            if (children != null) {
                for (File child : children) {
                    // The first child that fails stops the copy and leaves what was copied so far
                    // in place.
                    if (!copy(child.getPath(), new File(target, child.getName()).getPath())) {
                        return false;
                    }
                }
            }
            return true;
        }
        try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[65536];
            int length;
            // Reads 64 KiB at a time until the end of the stream.
            while ((length = in.read(buffer)) > 0) {
                out.write(buffer, 0, length);
            }
            return true;
        } catch (IOException e) {
            Log.e(tag, "Failed to copy " + src + " to " + dst, e);
            return false;
        }
    }

    /**
     * Sets an octal mode such as "755" on a path the app owns. As root it fails (no root here).
     */
    public static boolean chmod(String mode, String path, boolean root, boolean recursive) {
        // A root request fails at once while rooted is false.
        if (root && !rooted) {
            return false;
        }
        File file = new File(path);
        if (!file.exists()) {
            return false;
        }
        Set<PosixFilePermission> permissions = new HashSet<>();
        try {
            // Octal parse: "755" gives 493, binary 111101101, which sets OWNER_READ, OWNER_WRITE,
            // OWNER_EXECUTE, GROUP_READ, GROUP_EXECUTE, OTHERS_READ and OTHERS_EXECUTE; a
            // non-octal string throws and the method returns false.
            int bits = Integer.parseInt(mode, 8);
            PosixFilePermission[] all = PosixFilePermission.values();
            // values() runs OWNER_READ .. OTHERS_EXECUTE, i.e. bit 8 down to bit 0
            for (int i = 0; i < all.length; i++) {
                if ((bits & (1 << (8 - i))) != 0) {
                    permissions.add(all[i]);
                }
            }
            Files.setPosixFilePermissions(file.toPath(), permissions);
        } catch (Exception e) {
            Log.w(tag, "Failed to chmod " + mode + " " + path + ": " + e);
            return false;
        }
        boolean result = true;
        if (recursive && file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    // Every child is tried even after one fails; result turns false if any of them
                    // did.
                    result &= chmod(mode, child.getPath(), root, true);
                }
            }
        }
        return result;
    }

    /**
     * Changing the owner needs root, which is not available.
     */
    public static boolean chown(boolean root, boolean recursive, String uid, String gid, String path) {
        return false;
    }

    /**
     * Restoring the SELinux context needs root, which is not available.
     */
    public static boolean restoreContext(String path) {
        return false;
    }
}
