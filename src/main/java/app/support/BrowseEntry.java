/*
 * Common view of a file or folder for browsing and copying. Being Comparable lets lists of entries
 * be sorted, and the root and validity checks decide how an entry may be opened.
 */
package app.support;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * One file or folder as seen by the file browser and the file copy helpers.
 * Streams are null when the entry cannot be opened without root.
 */
public interface BrowseEntry extends Comparable<BrowseEntry> {
    String getPath();

    String getName();

    InputStream getInputStream();

    OutputStream getOutputStream();

    long length();

    boolean exists();

    boolean delete();

    String absolutePath();

    String canonicalPath();

    String displayPath();

    BrowseEntry parent();

    /**
     * Compares the files the entries denote rather than the objects.
     */
    boolean isSame(BrowseEntry other);

    boolean isValid();

    boolean needsRoot();

    BrowseEntry linkTarget();
}
