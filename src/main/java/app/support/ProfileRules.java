/*
 * Parses and writes a rule list of URL-encoded 'name=value' entries separated by ';'. The
 * constructor fills an insertion-ordered map, merge lays another rule set over it key by key, and
 * toString writes the entries back in map order.
 */
package app.support;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Settings a profile applies, as name/value pairs. The string form is "name=value;name=value"
 * with names and values URL-encoded. A later rule with the same name replaces an earlier one.
 */
public final class ProfileRules {
    /**
     * Insertion order is kept, so replacing a value keeps its place and toString writes rules in
     * the order they were first added.
     */
    public final LinkedHashMap<String, String> values = new LinkedHashMap<>();

    public ProfileRules(String config) {
        if (config == null || config.length() == 0)
            return;
        for (String entry : Lib3cUtils.splitString(config, ';')) {
            // Only the first '=' splits name from value, so 'a=b=c' gives name 'a' and value
            // 'b=c'. Entries without '=' are skipped, and an entry with a bad escape is dropped on
            // its own.
            int pos = entry.indexOf('=');
            if (pos == -1)
                continue;
            try {
                values.put(URLDecoder.decode(entry.substring(0, pos), "UTF-8"), URLDecoder.decode(entry.substring(pos + 1), "UTF-8"));
            } catch (UnsupportedEncodingException | IllegalArgumentException ignored) {
            }
        }
    }

    /**
     * Rules of base with those of top applied over them; either may be null.
     */
    public ProfileRules(ProfileRules base, ProfileRules top) {
        merge(base);
        merge(top);
    }

    /**
     * Applies the rules of other over these; null changes nothing.
     */
    public void merge(ProfileRules other) {
        if (other != null)
            values.putAll(other.values);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        try {
            for (Map.Entry<String, String> entry : values.entrySet()) {
                if (sb.length() != 0)
                    sb.append(';');
                sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            }
        } catch (UnsupportedEncodingException ignored) {
        }
        return sb.toString();
    }
}
