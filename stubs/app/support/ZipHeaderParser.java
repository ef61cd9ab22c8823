// Stand-in for the Play Core zip local header parser. parse() takes first the 30 fixed bytes of
// a header, then the name and extra field that follow them; toEntry() gives what was read.
package app.support;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public class ZipHeaderParser {
    /**
     * 30 plus the name and extra field lengths of the last fixed part parsed.
     */
    public int headerLength;
    private boolean central;
    private boolean descriptor;
    private int method = -1;
    private long size = -1;
    private int nameLength;
    private String name;
    private byte[] extra;
    private boolean namePending;

    public void parse(int offset, int length, byte[] buffer) {
        if (namePending) {
            // the bytes after a fixed part: the name, then the extra field
            namePending = false;
            int n = Math.min(nameLength, length);
            name = new String(buffer, offset, n, StandardCharsets.UTF_8);
            extra = Arrays.copyOfRange(buffer, offset + n, offset + length);
            return;
        }
        name = null;
        extra = null;
        long signature = length >= 4 ? readInt(buffer, offset) : -1;
        // 0x02014b50: central directory header, 0x06054b50: end of central directory
        central = signature == 0x02014b50L || signature == 0x06054b50L;
        descriptor = length >= 8 && (readShort(buffer, offset + 6) & 8) != 0;
        method = length >= 10 ? readShort(buffer, offset + 8) : -1;
        size = length >= 22 ? readInt(buffer, offset + 18) : -1;
        nameLength = length >= 28 ? readShort(buffer, offset + 26) : 0;
        int extraLength = length >= 30 ? readShort(buffer, offset + 28) : 0;
        headerLength = 30 + nameLength + extraLength;
        namePending = length >= 30 && !central;
    }

    public ZipEntryHeader toEntry() {
        return new ZipEntryHeader(name, size, method, central, descriptor, extra);
    }

    private static int readShort(byte[] b, int i) {
        return (b[i] & 0xff) | (b[i + 1] & 0xff) << 8;
    }

    private static long readInt(byte[] b, int i) {
        return (readShort(b, i) | (long) readShort(b, i + 2) << 16) & 0xffffffffL;
    }
}
