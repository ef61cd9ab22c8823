/*
 * Holds one alert rule and converts it to and from a single pipe-separated string. The constructor
 * tolerates bad input by leaving the defaults in place, and toString writes the fields in the
 * order the constructor reads them.
 */
package app.support;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Date;

import lib3c.service.watcher.data.conditions.lib3c_condition;

/**
 * An alert rule: a condition checked on the watch and the alert shown on the phone when it
 * triggers. The string form "id|priority|flags|profileId|alert|condition" (condition URL-encoded)
 * is stored in the watch table and sent to the watches, joined by '~', so it never holds a '~'.
 */
public final class Watch {
    public long id = -1;
    public int priority;
    // bit 0: enabled
    public int flags = 1;
    public Date lastTrigger;
    public lib3c_condition condition;
    public AlertSettings alert;
    public long profileId = -1;

    /**
     * @param watch the string returned by toString, or null for a new rule
     */
    public Watch(String watch) {
        if (watch == null)
            return;
        String[] fields = Lib3cUtils.splitString(watch, '|');
        // With fewer than six fields the rule keeps its defaults: id -1, flags 1, and no profile,
        // alert or condition.
        if (fields.length < 6)
            return;
        id = Lib3cUtils.parseLongOr(fields[0], -1);
        priority = (int) Lib3cUtils.parseLongOr(fields[1], 0);
        flags = (int) Lib3cUtils.parseLongOr(fields[2], 1);
        profileId = Lib3cUtils.parseLongOr(fields[3], -1);
        if (fields[4].length() != 0)
            alert = new AlertSettings(fields[4]);
        if (fields[5].length() != 0) {
            try {
                // A condition that fails to decode or parse leaves condition null instead of
                // failing the whole rule.
                condition = lib3c_condition.fromString(URLDecoder.decode(fields[5], "UTF-8"));
            } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                condition = null;
            }
        }
    }

    @Override
    public String toString() {
        String cond = "";
        if (condition != null) {
            try {
                // Encoding turns '|' into %7C and '~' into %7E, so the condition text can't split
                // the record.
                cond = URLEncoder.encode(condition.toString(), "UTF-8");
            } catch (UnsupportedEncodingException ignored) {
            }
        }
        // A new rule with nothing set gives -1|0|1|-1||.
        return id + "|" + priority + "|" + flags + "|" + profileId + "|" + (alert != null ? alert.toString() : "") + "|" + cond;
    }
}
