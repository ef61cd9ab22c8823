// Stand-in for kotlin's Iterable.joinToString with default arguments: the items as text, between
// a prefix and a postfix and separated. Bit 0, 1 or 2 of defaults, or a null argument, takes the
// default separator ", ", prefix "" or postfix "".
package app.support;

public final class Joiner {
    public static String joinToString(Iterable items, CharSequence separator, CharSequence prefix, CharSequence postfix, int defaults) {
        if ((defaults & 1) != 0 || separator == null)
            separator = ", ";
        if ((defaults & 2) != 0 || prefix == null)
            prefix = "";
        if ((defaults & 4) != 0 || postfix == null)
            postfix = "";
        StringBuilder builder = new StringBuilder(prefix);
        int count = 0;
        for (Object item : items) {
            if (count++ > 0)
                builder.append(separator);
            builder.append(item);
        }
        builder.append(postfix);
        return builder.toString();
    }
}
