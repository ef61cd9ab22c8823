/*
 * Gathers everything Lib3cUtils.createArchive needs for one archive: destination, optional
 * template, path and link options, the files to store and those to leave out.
 */
package app.support;

import java.io.OutputStream;
import java.util.ArrayList;

/**
 * What Lib3cUtils.createArchive writes: the entries (folders expanded) into target, or into
 * outputStream when set, after the content of the template archive if any.
 */
public final class ArchiveRequest {
    public BrowseEntry target;
    public BrowseEntry template;
    /** install the asset named like the template at the template's path first */
    public boolean installTemplate;
    /** follow linked folders */
    public boolean followLinks;
    /** store full paths instead of paths relative to the first entry's folder */
    public boolean fullPaths;
    public OutputStream outputStream;
    /**
     * Files to leave out when folders are expanded.
     */
    public final ArrayList<BrowseEntry> excluded = new ArrayList<>();
    public final ArrayList<ArchiveItem> entries = new ArrayList<>();

    public ArchiveRequest(BrowseEntry target) {
        this.target = target;
    }

    public void addFile(BrowseEntry file) {
        // A null archive name stores the file under its own path.
        entries.add(new ArchiveItem(null, file));
    }
}
