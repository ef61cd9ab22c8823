package app.support;

/**
 * Read-only view of one file or directory in an ArchiveSource.
 */
public interface ArchiveSourceEntry {

    /**
     * Gets the file name.
     *
     * @return the file name
     */
    String getName();

    /**
     * Gets the size.
     *
     * @return the size
     */
    long getSize();

    /**
     * Gets the timestamp.
     *
     * @return timestamp
     */
    long getTime();

    /**
     * Indicates whether the entry is a directory.
     *
     * @return <tt>true</tt> if it is a directory, <tt>false</tt> otherwise
     */
    boolean isDirectory();
}
