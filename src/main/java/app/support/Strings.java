/*
 * Static helpers that build strings by concatenation, plus a pair that maps enumeration ids to
 * ordinals and back.
 */
package app.support;

/**
 * Small string builders shared by app and library code.
 */
public final class Strings {
    /**
     * A null first argument makes the StringBuilder constructor throw, while a null second
     * argument appends the text 'null'.
     */
    public static StringBuilder newBuilder(String first, String second) {
        return new StringBuilder(first).append(second);
    }

    /**
     * Appends to a separated list, e.g. ("a|b", "|", "c") gives "a|b|c".
     */
    public static String join(String list, String separator, String item) {
        return list + separator + item;
    }

    /**
     * A preference key numbered by index, e.g. ("YesNo_Ask_", 3) gives "YesNo_Ask_3".
     */
    public static String buildKey(String prefix, int index) {
        return prefix + index;
    }

    /**
     * The ids of an enumeration of count values, 1 to count.
     */
    public static int[] values(int count) {
        // values(3) gives {1, 2, 3}. A count of 0 gives an empty array, and a negative count
        // throws NegativeArraySizeException.
        int[] ids = new int[count];
        for (int i = 0; i < count; i++) {
            ids[i] = i + 1;
        }
        return ids;
    }

    /**
     * The ordinal of an enumeration id made by values(), id - 1.
     */
    public static int ordinal(int id) {
        return id - 1;
    }

    public static String concat(Object... parts) {
        StringBuilder builder = new StringBuilder();
        for (Object part : parts) {
            // Each part is appended in its string form, so a null part adds the text 'null'.
            builder.append(part);
        }
        return builder.toString();
    }

    /**
     * The name of a channel buffer overflow mode id (1 suspend, 2 drop oldest, 3 drop latest).
     */
    public static String overflowName(int id) {
        switch (id) {
            case 1:
                return "SUSPEND";
            case 2:
                return "DROP_OLDEST";
            case 3:
                return "DROP_LATEST";
            default:
                // Unknown ids give the four-letter text 'null', not a null reference.
                return "null";
        }
    }
}
