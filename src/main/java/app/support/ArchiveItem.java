/*
 * Pairs a file with the name it gets inside the archive, as the elements of
 * ArchiveRequest.entries.
 */
package app.support;

/**
 * One file to store in an archive; archiveName null stores it under its own path.
 */
public final class ArchiveItem {
    public final String archiveName;
    public final BrowseEntry file;

    public ArchiveItem(String archiveName, BrowseEntry file) {
        this.archiveName = archiveName;
        this.file = file;
    }
}
