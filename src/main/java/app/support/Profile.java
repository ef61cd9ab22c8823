/*
 * Parses and rebuilds the pipe-separated string form of a settings profile. The constructor splits
 * the data on '|', URL-decodes the name and the two rule strings, and wraps each rule string in a
 * ProfileRules. toString encodes the parts back in the same order.
 */
package app.support;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

/**
 * A settings profile, read from the profile table (id and flags columns, this string in the data
 * column). The string form is "name|rules|overrides", each part URL-encoded. Flags: bit 0 boot
 * profile, bit 1 apply over the boot profile, bit 2 usable without root.
 */
public final class Profile {
    public long id = -1;
    public long flags;
    public String name;
    public ProfileRules rules;
    public ProfileRules overrides;

    public Profile(String data) {
        // URL encoding turns any '|' inside a part into an escape, so the split cannot cut a part
        // in two. A null data string gives a null name and two empty rule sets.
        String[] fields = data == null ? new String[0] : Lib3cUtils.splitString(data, '|');
        name = fields.length > 0 ? decode(fields[0]) : null;
        rules = new ProfileRules(fields.length > 1 ? decode(fields[1]) : null);
        overrides = new ProfileRules(fields.length > 2 ? decode(fields[2]) : null);
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            // A malformed percent escape turns that part into null, so it reads as missing.
            return null;
        }
    }

    private static String encode(String s) {
        try {
            return s == null ? "" : URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }

    @Override
    public String toString() {
        // A null part is written as an empty field, and it reads back as an empty string rather
        // than null.
        return encode(name) + "|" + encode(rules != null ? rules.toString() : null) + "|" + encode(overrides != null ? overrides.toString() : null);
    }
}
