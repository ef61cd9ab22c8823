// Stand-in for the JDK security relative distinguished name: one or more attributes, printed
// joined by " + " (canonically, sorted and joined by "+").
package app.support;

import java.util.Arrays;

public final class RelativeDistinguishedName {
    public final AttributeTypeValue[] attributes;

    public RelativeDistinguishedName(AttributeTypeValue... attributes) {
        this.attributes = attributes;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < attributes.length; i++) {
            if (i > 0) {
                sb.append(" + ");
            }
            sb.append(attributes[i]);
        }
        return sb.toString();
    }

    public String toCanonicalString() {
        String[] parts = new String[attributes.length];
        for (int i = 0; i < attributes.length; i++) {
            parts[i] = attributes[i].toCanonicalString();
        }
        Arrays.sort(parts);
        return String.join("+", parts);
    }
}
