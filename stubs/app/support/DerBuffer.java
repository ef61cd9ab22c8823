// Stand-in for the JDK security DER output stream as DistinguishedName uses it: bytes written
// as they are, or as one tag-length-value element.
package app.support;

import java.io.ByteArrayOutputStream;

public final class DerBuffer extends ByteArrayOutputStream {
    public static final ByteArrayComparator comparator = new ByteArrayComparator();

    public void writeTagged(byte tag, DerBuffer value) {
        writeTagged(tag, value.toByteArray());
    }

    public void writeTagged(byte tag, byte[] value) {
        write(tag);
        int length = value.length;
        if (length < 128) {
            write(length);
        } else {
            // long form: 0x80 plus the count of length bytes, then the length big-endian
            int bytes = length > 0xffffff ? 4 : length > 0xffff ? 3 : length > 0xff ? 2 : 1;
            write(0x80 | bytes);
            for (int i = bytes - 1; i >= 0; i--) {
                write(length >>> (8 * i));
            }
        }
        write(value, 0, value.length);
    }
}
