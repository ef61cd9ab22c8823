/*
 * Both arrays must keep the same length, because names[i] belongs to paths[i].
 */
package app.support;

/**
 * The favourites a BrowseController lists: names and paths at the same index.
 */
public final class FileListData {
    public String[] names = new String[0];
    public String[] paths = new String[0];
}
