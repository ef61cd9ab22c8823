package app.support;

/**
 * An entry read from a TAR stream: its header.
 */
public final class ArchiveItem2 {
    public final Object header;

    public ArchiveItem2(ArchiveHeader header) {
        this.header = header;
    }

    public final String getName() {
        return ((ArchiveHeader) header).key.toString();
    }

    public final long getSize() {
        return ((ArchiveHeader) header).size;
    }

    public final boolean isDirectory() {
        return ((ArchiveHeader) header).isDirectory();
    }
}
