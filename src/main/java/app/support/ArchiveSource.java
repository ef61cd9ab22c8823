package app.support;

import java.io.InputStream;
import java.util.ArrayList;

/**
 * A source of file entries and their data streams.
 */
public interface ArchiveSource {

    /**
     * Gets the entry for the specified path.
     *
     * @param pathstr the path
     * @return the entry
     */
    ArchiveSourceEntry getEntry(String pathstr);

    /**
     * Returns all the entries.
     *
     * @return all the entries
     */
    ArrayList getEntries();

    /**
     * Closes the source.
     */
    void close();

    /**
     * Returns the data input stream for reading the specified stream entry.
     *
     * @param entry the stream entry
     * @return the input stream
     */
    InputStream openStream(ArchiveSourceEntry entry);

    /**
     * Gets the path.
     *
     * @return the path
     */
    String getPath();

    /**
     * Indicates whether this source is valid.
     *
     * @return <tt>true</tt> if it is valid, <tt>false</tt> otherwise
     */
    boolean isValid();
}
