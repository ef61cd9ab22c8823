/*
 * Opens a ZIP file once and lists its entries as ArchiveEntry objects built from their names only.
 * getInputStream looks an entry up again by that path and throws when it is not there. The ZipFile
 * stays open until close, which also ends any streams taken from it.
 */
package app.support;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Reads the entries of a ZIP file.
 */
public final class ZipFileReader {
    public final ZipFile zipFile;

    public ZipFileReader(String path) throws IOException {
        zipFile = new ZipFile(path);
    }

    public ArrayList<ArchiveEntry> entries() {
        ArrayList<ArchiveEntry> list = new ArrayList<>();
        Enumeration<? extends ZipEntry> e = zipFile.entries();
        while (e.hasMoreElements()) {
            list.add(new ArchiveEntry(e.nextElement().getName()));
        }
        return list;
    }

    public InputStream getInputStream(ArchiveEntry entry) throws IOException {
        ZipEntry zipEntry = zipFile.getEntry(entry.path);
        if (zipEntry == null) {
            throw new IOException("No entry " + entry.path);
        }
        return zipFile.getInputStream(zipEntry);
    }

    public void close() throws IOException {
        zipFile.close();
    }
}
