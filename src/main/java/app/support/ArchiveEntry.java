/*
 * Describes an archive item by path, backed by an optional TarEntry. When a TarEntry is set, size,
 * time, directory status and sort order come from it. Otherwise they fall back to the path or to
 * 0.
 */
package app.support;

import java.util.Date;

public final class ArchiveEntry implements ArchiveSourceEntry, Comparable {
    public TarEntry source;
    public String path;

    public ArchiveEntry(String path) {
        this.path = path;
    }

    @Override
    public final int compareTo(Object obj) {
        ArchiveEntry other = (ArchiveEntry) obj;
        // A null other sorts after this entry.
        if (other == null) {
            return -1;
        }
        // An entry with no source compares by its path.
        TarEntry archiveItem = this.source;
        String name = archiveItem != null ? archiveItem.getName() : this.path;
        TarEntry otherItem = other.source;
        return name.compareTo(otherItem != null ? otherItem.getName() : other.path);
    }

    @Override
    public final String getName() {
        // Always the path field, even when source has a different name, whereas compareTo sorts by
        // the source name.
        return this.path;
    }

    @Override
    public final long getSize() {
        TarEntry archiveItem = this.source;
        if (archiveItem != null) {
            return archiveItem.getSize();
        }
        return 0L;
    }

    @Override
    public final long getTime() {
        // Without a source the time is 0; with one, 90 stored seconds become 90000 ms.
        TarEntry archiveItem = this.source;
        if (archiveItem != null) {
            archiveItem.getClass();
            // The header stores seconds
            return new Date(archiveItem.header.modifiedSeconds * 1000L).getTime();
        }
        return 0L;
    }

    @Override
    public final boolean isDirectory() {
        TarEntry archiveItem = this.source;
        if (archiveItem != null) {
            return archiveItem.isDirectory();
        }
        // A path-only entry is a directory when its path ends in a slash, e.g. docs/.
        String str = this.path;
        if (str != null) {
            return str.endsWith("/");
        }
        return false;
    }

    public ArchiveEntry() {}
}
