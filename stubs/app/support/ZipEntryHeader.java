// Stand-in for the Play Core zip entry read from a local file header: name, size of the data
// that follows, compression method, and whether the central directory was reached instead.
package app.support;

public class ZipEntryHeader {
    public final String name;
    public final long size;
    public final int method;
    public final boolean isCentralDirectory;
    public final boolean hasDataDescriptor;
    public final byte[] extra;

    public ZipEntryHeader(String name, long size, int method, boolean isCentralDirectory, boolean hasDataDescriptor, byte[] extra) {
        this.name = name;
        this.size = size;
        this.method = method;
        this.isCentralDirectory = isCentralDirectory;
        this.hasDataDescriptor = hasDataDescriptor;
        this.extra = extra;
    }
}
