// Stand-in for the JDK security byte array order of DER SET OF members: unsigned bytes compared
// in turn, a shorter array first when it is a prefix of the other.
package app.support;

import java.util.Comparator;

public final class ByteArrayComparator implements Comparator<byte[]> {
    @Override
    public int compare(byte[] a, byte[] b) {
        int n = Math.min(a.length, b.length);
        for (int i = 0; i < n; i++) {
            int diff = (a[i] & 0xff) - (b[i] & 0xff);
            if (diff != 0) {
                return diff;
            }
        }
        return a.length - b.length;
    }
}
