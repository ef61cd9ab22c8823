/*
 * Exposes a TAR file, gzip-compressed or plain, as an archive whose entries can be listed and read
 * one at a time. The constructor opens a single forward-only TarInputStream, trying gzip first.
 * close walks that stream once to fill the entry list and a parallel list of header offsets,
 * adding directories that are only implied by entry paths, so it must run before getEntry or
 * getEntries return anything. openStream uses those offsets to decide whether to reopen and
 * advance the stream, then scans forward to the requested entry and returns the shared stream at
 * its data. Archives compare, hash and test equal by path alone.
 */
package app.support;

import android.util.Log;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.zip.GZIPInputStream;

public final class TarArchive implements ArchiveSource, Comparable {
    /**
     * Entries in stream order, followed by implied directories; filled only by close.
     */
    public final ArrayList entries = new ArrayList();
    /**
     * Whether the open stream reads through gzip, so a reopen uses the same decoding.
     */
    public boolean compressed = false;
    /**
     * Header start offset for each entry, index for index with entries; openStream uses it only
     * while both lists have the same size.
     */
    public final ArrayList entryOffsets = new ArrayList();
    public final String path;
    /**
     * The single shared read stream; null when neither the gzip nor the plain opening worked,
     * which isValid reports.
     */
    public TarInputStream tarStream;

    public TarArchive(String path) {
        this.path = path;
        path.endsWith(".gz");
        // Try gzip first, fall back to a plain TAR stream
        this.compressed = true;
        InputStream gzipInput = null;
        try {
            gzipInput = FileFactory.get(path).getInputStream();
            // The gzip reader checks the stream header on construction, so a plain TAR fails here
            // and falls through to the catch.
            this.tarStream = new TarInputStream(new GZIPInputStream(gzipInput));
        } catch (Exception unused) {
            // The half-opened file stream is closed before the file is opened a second time
            // without decompression.
            if (gzipInput != null) {
                try {
                    gzipInput.close();
                } catch (IOException unused2) {
                }
            }
            try {
                this.compressed = false;
                // If this also fails, tarStream stays null and the archive reports itself invalid.
                this.tarStream = new TarInputStream(FileFactory.get(this.path).getInputStream());
            } catch (Exception e) {
                Log.e("3c.files", "Failed to read TAR file from ".concat(path), e);
                TarInputStream tarInputStream = this.tarStream;
                if (tarInputStream != null) {
                    try {
                        tarInputStream.close();
                    } catch (IOException unused2) {
                    }
                }
            }
        }
    }

    @Override // app.support.ArchiveSource
    public final ArchiveSourceEntry getEntry(String name) {
        ArrayList arrayList = this.entries;
        int size = arrayList.size();
        for (int i = 0; i < size; i++) {
            if (((ArchiveSourceEntry) arrayList.get(i)).getName().equals(name)) {
                return (ArchiveSourceEntry) arrayList.get(i);
            }
        }
        return null;
    }

    @Override // app.support.ArchiveSource
    public final ArrayList getEntries() {
        return this.entries;
    }

    @Override // app.support.ArchiveSource
    public final void close() {
        // There is nothing to index without a stream, and a non-empty list means indexing already
        // ran.
        if (this.tarStream == null) {
            return;
        }
        if (entries.size() != 0) {
            return;
        }
        // Directories only implied by entry paths
        ArrayList impliedDirs = new ArrayList();
        // All directories seen so far
        ArrayList knownDirs = new ArrayList();
        try {
            String lastName = null;
            ArchiveEntry archiveEntry = null;
            long offset = 0;
            while (true) {
                TarEntry nextEntry = this.tarStream.getNextEntry();
                if (nextEntry == null) {
                    // At end of stream the implied directories are appended, each given the final
                    // stream position as its offset, so entries and offsets keep the same length.
                    int size = impliedDirs.size();
                    for (int i = 0; i < size; i++) {
                        entries.add(new ArchiveEntry((String) impliedDirs.get(i)));
                        entryOffsets.add(Long.valueOf(offset));
                    }
                    return;
                }
                if (nextEntry.getName().equals(".") || nextEntry.getName().equals("./")) {
                    continue;
                }
                // A repeated name replaces the previous entry
                if (lastName != null && lastName.equals(nextEntry.getName())) {
                    // Only an immediately repeated name is caught, since lastName holds just the
                    // previous entry's name; its entry and last offset are dropped together.
                    entries.remove(archiveEntry);
                    entryOffsets.remove(entryOffsets.size() - 1);
                }
                if (nextEntry.isDirectory()) {
                    String name = nextEntry.getName();
                    if (!name.endsWith("/")) {
                        name = name + "/";
                    }
                    // A directory header seen for the first time is recorded as known. One already
                    // known was first implied by an earlier path, so it leaves the implied list
                    // because the archive has its own entry for it.
                    if (!knownDirs.contains(name)) {
                        Log.d("3c.files", "Found existing directory " + name);
                        knownDirs.add(name);
                    } else {
                        Log.d("3c.files", "Removing missing directory " + name);
                        impliedDirs.remove(name);
                    }
                }
                String entryName = nextEntry.getName();
                // Every parent prefix is walked from the deepest outward: a/b/c.txt yields a/b/
                // then a/. An unseen prefix becomes both known and implied, and a leading slash
                // ends the walk because lastIndexOf from -1 returns -1.
                int slash = entryName.lastIndexOf('/');
                while (slash != -1) {
                    String dir = entryName.substring(0, slash + 1);
                    if (!impliedDirs.contains(dir)) {
                        if (!knownDirs.contains(dir)) {
                            Log.d("3c.files", "Found missing directory " + dir);
                            knownDirs.add(dir);
                            impliedDirs.add(dir);
                        }
                    }
                    slash = entryName.lastIndexOf('/', slash - 1);
                }
                archiveEntry = new ArchiveEntry();
                archiveEntry.source = nextEntry;
                archiveEntry.path = nextEntry.getName();
                entries.add(archiveEntry);
                lastName = nextEntry.getName();
                // offset is the position left after the previous entry, so it records where this
                // header starts.
                entryOffsets.add(Long.valueOf(offset));
                TarInputStream tarInputStream = this.tarStream;
                try {
                    // Skipping the padding moves the stream to the next header, so the position
                    // read next is where the following entry starts.
                    tarInputStream.skipPadding();
                } catch (IOException unused) {
                }
                offset = tarInputStream.position;
            }
        } catch (IOException e) {
            // A read error ends indexing with the entries collected so far; implied directories
            // are then not added.
            Log.e("3c.files", "Failed to parse tar file", e);
        }
    }

    @Override // java.lang.Comparable
    public final int compareTo(Object obj) {
        TarArchive tarArchive = (TarArchive) obj;
        // Archives are ordered by path, and a null argument sorts this archive after it.
        if (tarArchive == null) {
            return 1;
        }
        return this.path.compareTo(tarArchive.path);
    }

    @Override // app.support.ArchiveSource
    public final InputStream openStream(ArchiveSourceEntry entry) {
        try {
            // A null entry gets the shared stream wherever it currently stands.
            if (entry == null) {
                Log.w("3c.files", "No input stream for NULL tar entry " + path);
                return this.tarStream;
            }
            int size = entries.size();
            // Offsets are used only when they line up one to one with entries; otherwise the
            // search below starts from the current position.
            if (entryOffsets.size() == size) {
                for (int i = 0; i < size; i++) {
                    if (((ArchiveSourceEntry) entries.get(i)).equals(entry)) {
                        TarInputStream tarInputStream = this.tarStream;
                        try {
                            // Padding is skipped first so that position reflects the next header.
                            // Example: with the stream at 10240 and the entry's header at 512, the
                            // file is reopened and moved to 512; a header at 20480 leaves the
                            // stream as it is, and the scan below reaches it.
                            tarInputStream.skipPadding();
                        } catch (IOException unused) {
                        }
                        // Reopen the archive when the entry lies behind the current position
                        if (tarInputStream.position > ((Long) entryOffsets.get(i)).longValue()) {
                            // A gzip stream cannot seek backwards, so the file is reopened with
                            // the compression the constructor settled on; the old stream is closed.
                            try {
                                tarInputStream.close();
                            } catch (IOException unused) {
                            }
                            this.tarStream = new TarInputStream(this.compressed ? new GZIPInputStream(new FileInputStream(path)) : new FileInputStream(path));
                            this.tarStream.seekTo(((Long) entryOffsets.get(i)).longValue());
                        }
                        break;
                    }
                }
            } else {
                Log.e("3c.files", "Cannot check TAR entry position for " + entry.getName() + " because " + entryOffsets.size() + " != " + size);
            }
            // Headers are read forward until one matches the requested entry's header key text and
            // size; the stream is then returned at that entry's data for the caller to read.
            while (true) {
                TarEntry nextEntry = this.tarStream.getNextEntry();
                if (nextEntry == null) {
                    break;
                }
                TarEntry source = ((ArchiveEntry) entry).source;
                if (((ArchiveHeader) nextEntry.header).key.toString().equals(((ArchiveHeader) source.header).key.toString()) && nextEntry.getSize() == entry.getSize()) {
                    return this.tarStream;
                }
            }
        } catch (IOException e) {
            Log.e("3c.files", "Failed to get input stream for tar entry " + entry.getName(), e);
        }
        // Both reaching the end without a match and an I/O error end in null.
        Log.w("3c.files", "Could not find entry " + entry.getName() + " in " + path);
        return null;
    }

    @Override
    public final boolean equals(Object obj) {
        // Equality, like compareTo and hashCode, rests only on the path string, so two instances
        // over one file are equal.
        if (!(obj instanceof TarArchive)) {
            return false;
        }
        TarArchive tarArchive = (TarArchive) obj;
        if (tarArchive == null || this.path.compareTo(tarArchive.path) != 0) {
            return false;
        } else {
            return true;
        }
    }

    @Override
    public final int hashCode() {
        return this.path.hashCode();
    }

    @Override // java.lang.Object
    public final void finalize() throws Throwable {
        // Closes any stream still open when the object is finalized and clears the field, so a
        // repeated call does nothing.
        TarInputStream tarInputStream = this.tarStream;
        if (tarInputStream != null) {
            try {
                tarInputStream.close();
            } catch (IOException unused) {
            }
            this.tarStream = null;
        }
        super.finalize();
    }

    @Override // app.support.ArchiveSource
    public final String getPath() {
        return this.path;
    }

    @Override // app.support.ArchiveSource
    public final boolean isValid() {
        // True while a stream is held, that is after the constructor opened the file in either
        // mode.
        return this.tarStream != null;
    }
}
