package app.support;

/**
 * An entry read from a TAR stream: its header.
 */
public final class ArchiveItem2 {
    public final Object header;

    public ArchiveItem2(ArchiveHeader header) {
        this.header = header;
    }

    /**
     * Event transport role (BackendCache): header holds the application context.
     */
    public ArchiveItem2(android.content.Context context) {
        this.header = context;
    }

    /**
     * @return the factory of the named event transport backend; "cct" is the only one bundled
     */
    public final com.google.android.datatransport.cct.CctBackendFactory getBackendFactory(String name) {
        return "cct".equals(name) ? new com.google.android.datatransport.cct.CctBackendFactory() : null;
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
