// Stand-in for the firebase-encoders protobuf encoder context: writes fields to a stream in the
// protobuf wire format. With skipDefault, an empty string or a zero is left out.
package app.support;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public class ObjectEncoder {
    public final OutputStream out;

    public ObjectEncoder(OutputStream out) {
        this.out = out;
    }

    public ObjectEncoder encodeString(EncodeTarget field, String value, boolean skipDefault) throws IOException {
        if (value == null || (skipDefault && value.isEmpty())) {
            return this;
        }
        byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
        // wire type 2: length-delimited
        writeVarint((long) field.tag << 3 | 2);
        writeVarint(bytes.length);
        out.write(bytes);
        return this;
    }

    public ObjectEncoder encodeInt(EncodeTarget field, int value, boolean skipDefault) throws IOException {
        if (skipDefault && value == 0) {
            return this;
        }
        // wire type 0: varint; a negative int takes ten bytes as in protobuf
        writeVarint((long) field.tag << 3);
        writeVarint(value);
        return this;
    }

    private void writeVarint(long value) throws IOException {
        while ((value & ~0x7FL) != 0) {
            out.write((int) (value & 0x7F) | 0x80);
            value >>>= 7;
        }
        out.write((int) value);
    }
}
