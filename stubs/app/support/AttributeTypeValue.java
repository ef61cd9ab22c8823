// Stand-in for the JDK security attribute of a distinguished name: a type and a text value,
// written in DER as SEQUENCE { OID, UTF8String } and printed as "keyword=value".
package app.support;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

public final class AttributeTypeValue {
    public final ObjectId type;
    public final String value;

    public AttributeTypeValue(ObjectId type, String value) {
        this.type = type;
        this.value = value;
    }

    public void encode(DerBuffer out) throws IOException {
        DerBuffer content = new DerBuffer();
        content.writeTagged((byte) 6, type.encoded());
        // Always a UTF8String here, whereas the JDK's AVA, when parsing a name, writes DC as
        // IA5String and other text as PrintableString where it fits.
        content.writeTagged((byte) 12, value.getBytes(StandardCharsets.UTF_8));
        out.writeTagged((byte) 48, content);
    }

    public String keyword() {
        if (type.equals(DistinguishedName.commonNameOid)) return "CN";
        if (type.equals(DistinguishedName.countryNameOid)) return "C";
        if (type.equals(DistinguishedName.localityNameOid)) return "L";
        if (type.equals(DistinguishedName.stateOrProvinceOid)) return "ST";
        if (type.equals(DistinguishedName.organizationNameOid)) return "O";
        if (type.equals(DistinguishedName.organizationalUnitOid)) return "OU";
        if (type.equals(DistinguishedName.streetAddressOid)) return "STREET";
        if (type.equals(DistinguishedName.domainComponentOid)) return "DC";
        if (type.equals(DistinguishedName.userIdOid)) return "UID";
        return type.toString();
    }

    @Override
    public String toString() {
        return keyword() + "=" + escape(value);
    }

    /**
     * Lower-case type and value, the value trimmed with inner blanks folded to one space.
     */
    public String toCanonicalString() {
        String canonical = value.trim().toLowerCase(Locale.US).replaceAll("\\s+", " ");
        return keyword().toLowerCase(Locale.US) + "=" + escape(canonical);
    }

    private static String escape(String text) {
        StringBuilder sb = new StringBuilder(text.length());
        for (char c : text.toCharArray()) {
            // Only these seven characters get escaped, whereas RFC 2253 also escapes a leading '#'
            // or space and a trailing space.
            if (",+\"\\<>;".indexOf(c) >= 0) {
                sb.append('\\');
            }
            sb.append(c);
        }
        return sb.toString();
    }
}
