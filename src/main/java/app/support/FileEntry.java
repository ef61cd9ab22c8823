/*
 * Plain java.io operations on one path, with no root access. Whether the path is a directory is
 * cached after the first check; delete, mkdirs and refresh clear the cache so the next check reads
 * the file system again. Stream openers return null on failure rather than throwing. Path
 * comparisons go through canonical paths, which fall back to the absolute path when resolving
 * fails.
 */
package app.support;

import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

/**
 * A BrowseEntry on a plain file path (java.io, no root).
 */
public class FileEntry implements BrowseEntry {
    public final File file;
    /** theme of the icon shown for this entry */
    public boolean lightTheme;
    /**
     * Null means not checked yet; a Boolean is used so false can be cached too.
     */
    private Boolean directory;

    public FileEntry(String path) {
        this.file = new File(path);
    }

    public FileEntry(File file) {
        this.file = file;
    }

    @Override
    public String getPath() {
        return file.getPath();
    }

    @Override
    public String getName() {
        return file.getName();
    }

    @Override
    public InputStream getInputStream() {
        try {
            return new FileInputStream(file);
        } catch (IOException | SecurityException e) {
            // Callers get null for a missing or unreadable file and must check for it.
            return null;
        }
    }

    @Override
    public OutputStream getOutputStream() {
        try {
            return new FileOutputStream(file);
        } catch (IOException | SecurityException e) {
            return null;
        }
    }

    @Override
    public long length() {
        return file.length();
    }

    @Override
    public boolean exists() {
        return file.exists();
    }

    @Override
    public boolean delete() {
        // The entry may stop being a folder, so the cached answer is dropped.
        directory = null;
        return file.delete();
    }

    @Override
    public String absolutePath() {
        return file.getAbsolutePath();
    }

    @Override
    public String canonicalPath() {
        try {
            return file.getCanonicalPath();
        } catch (IOException e) {
            // An I/O error while resolving falls back to the absolute path, so this always returns
            // a path.
            return file.getAbsolutePath();
        }
    }

    @Override
    public String displayPath() {
        return file.getPath();
    }

    @Override
    public FileEntry parent() {
        // The path is made absolute first, so a relative path still has a parent; the file system
        // root has none and gives null.
        File parent = file.getAbsoluteFile().getParentFile();
        return parent != null ? new FileEntry(parent) : null;
    }

    @Override
    public boolean isSame(BrowseEntry other) {
        // Canonical paths make links and "." or ".." forms of the same place equal; null is never
        // the same.
        return other != null && canonicalPath().equals(other.canonicalPath());
    }

    public boolean sameFileAs(BrowseEntry other) {
        return isSame(other);
    }

    @Override
    public boolean isValid() {
        // Only absolute paths with a name count, so "/" itself (empty name) is invalid.
        return file.getPath().startsWith("/") && file.getName().length() != 0;
    }

    /**
     * An existing entry needs root when it cannot be read, a new one when its folder cannot be
     * written.
     */
    @Override
    public boolean needsRoot() {
        // An existing entry needs root only when it cannot be read.
        if (file.exists()) {
            return !file.canRead();
        }
        File parent = file.getAbsoluteFile().getParentFile();
        // A missing parent folder gives false, not true.
        return parent != null && parent.exists() && !parent.canWrite();
    }

    @Override
    public FileEntry linkTarget() {
        // The canonical path resolves every link on the way, not just the last one.
        return new FileEntry(canonicalPath());
    }

    public String getLinkPath() {
        return canonicalPath();
    }

    public boolean isSymlink() {
        // a link resolves elsewhere than its own parent's canonical folder
        try {
            // Only the parent is resolved first, so a link higher up does not count. For /a/b
            // where /a is a link but b is not, both paths below are the same and the answer is
            // false.
            File parent = file.getAbsoluteFile().getParentFile();
            File resolved = parent == null ? file : new File(parent.getCanonicalFile(), file.getName());
            return !resolved.getCanonicalPath().equals(resolved.getAbsolutePath());
        } catch (IOException e) {
            return false;
        }
    }

    public boolean isDirectory() {
        // The first answer is kept until refresh, delete or mkdirs, so a folder created or removed
        // elsewhere stays in its old state here.
        if (directory == null) {
            directory = file.isDirectory();
        }
        return directory;
    }

    public boolean isFile() {
        return file.isFile();
    }

    public BrowseEntry[] listFiles() {
        File[] files = file.listFiles();
        // java.io gives null when the path is not a folder or cannot be read; that null is passed
        // on as is.
        if (files == null) {
            return null;
        }
        BrowseEntry[] entries = new BrowseEntry[files.length];
        for (int i = 0; i < files.length; i++) {
            entries[i] = new FileEntry(files[i]);
        }
        return entries;
    }

    public boolean mkdirs() {
        // The entry may become a folder, so the cached answer is dropped.
        directory = null;
        return file.mkdirs();
    }

    /** Forget the cached state, read again on next use */
    public void refresh() {
        directory = null;
    }

    public void setLightTheme(boolean light) {
        this.lightTheme = light;
    }

    public String getMimeType() {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        String type = null;
        if (dot != -1) {
            // "photo.JPG" is looked up as "jpg". A name such as ".bashrc" is looked up with
            // everything after the dot.
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(dot + 1).toLowerCase(Locale.ROOT));
        }
        // A name with no dot, or with an unknown extension, is typed as generic binary.
        return type != null ? type : "application/octet-stream";
    }

    @Override
    public int compareTo(BrowseEntry other) {
        // Only names are compared, ignoring case, so equal names in different folders are equal
        // here.
        return getName().compareToIgnoreCase(other.getName());
    }

    @Override
    public String toString() {
        return file.getPath();
    }
}
