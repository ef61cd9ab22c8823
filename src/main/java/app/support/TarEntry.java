/*
 * Wraps the ArchiveHeader that TarInputStream parsed and exposes its name, size and directory
 * flag, each getter reading the header directly.
 */
package app.support;

/**
 * An entry read from a TAR stream: its header.
 */
public final class TarEntry {
    public final ArchiveHeader header;

    public TarEntry(ArchiveHeader header) {
        this.header = header;
    }

    public final String getName() {
        return header.key.toString();
    }

    public final long getSize() {
        return header.size;
    }

    public final boolean isDirectory() {
        return header.isDirectory();
    }
}
