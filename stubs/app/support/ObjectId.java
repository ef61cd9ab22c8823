// Stand-in for the JDK security object identifier as DistinguishedName uses it: the arc numbers,
// compared by value, printed dotted and written in DER.
package app.support;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

public final class ObjectId {
    public final int[] components;

    public ObjectId(int[] components) {
        // No arc checks here; the JDK ObjectIdentifier rejects fewer than two arcs or an
        // out-of-range first or second arc with an IOException.
        this.components = components.clone();
    }

    public static ObjectId fromComponents(int[] components) {
        return new ObjectId(components);
    }

    /**
     * The DER contents: the first two arcs as 40 * first + second, then each arc in base 128.
     */
    public byte[] encoded() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        writeArc(out, 40L * components[0] + components[1]);
        for (int i = 2; i < components.length; i++) {
            writeArc(out, components[i] & 0xffffffffL);
        }
        return out.toByteArray();
    }

    private static void writeArc(ByteArrayOutputStream out, long arc) {
        int shift = 63;
        while (shift > 0 && (arc >>> shift) == 0) {
            shift -= 7;
        }
        for (; shift > 0; shift -= 7) {
            out.write((int) ((arc >>> shift) & 0x7f) | 0x80);
        }
        out.write((int) (arc & 0x7f));
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ObjectId && Arrays.equals(components, ((ObjectId) o).components);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(components);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < components.length; i++) {
            if (i > 0) {
                sb.append('.');
            }
            sb.append(components[i] & 0xffffffffL);
        }
        return sb.toString();
    }
}
