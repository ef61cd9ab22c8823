/*
 * Formats a BigInteger as grouped hexadecimal bytes inside "SerialNumber: [...]".
 */
package app.support;

import java.math.BigInteger;

public final class SerialNumber {
    public BigInteger value;

    @Override
    public final String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("SerialNumber: [");
        String hexValue = this.value.toString(16);
        StringBuffer buffer = new StringBuffer(hexValue.length() * 2);
        if (hexValue.startsWith("-")) {
            buffer.append("   -");
            hexValue = hexValue.substring(1);
        } else {
            buffer.append("    ");
        }
        // Odd-length hex is zero-padded so it splits into whole bytes, for example abc becomes
        // 0abc.
        if (hexValue.length() % 2 != 0) {
            hexValue = "0" + hexValue;
        }
        int i = 0;
        // Two digits are written per pass, with a space after every 4 bytes and a newline plus
        // 4-space indent after every 32 bytes, never after the last byte. For example, 0x102030405
        // prints "    01020304 05".
        while (i < hexValue.length()) {
            i += 2;
            buffer.append(hexValue.substring(i - 2, i));
            if (i == hexValue.length()) {
                continue;
            } else if (i % 64 == 0) {
                buffer.append("\n    ");
            } else if (i % 8 == 0) {
                buffer.append(" ");
            }
        }
        builder.append(buffer.toString());
        builder.append("]");
        return builder.toString();
    }
}
