/*
 * Every path gets a plain FileEntry.
 */
package app.support;

/**
 * The one factory of a BrowseEntry for a path.
 */
public final class FileFactory {
    public static FileEntry get(String path) {
        return new FileEntry(path);
    }
}
