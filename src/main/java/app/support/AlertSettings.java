/*
 * Stores an alert rule's notification options and converts them to and from a compact comma
 * string. URL-encoding turns a comma in the ringtone into %2C, so the four fields always split
 * back cleanly.
 */
package app.support;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

/**
 * How an alert rule notifies: ringtone, lights, vibration, insistent sound. The string form is
 * "lights,vibrate,insistent,ringtone" with 0/1 flags and the ringtone URL-encoded, so it holds no
 * '|' or '~'.
 */
public final class AlertSettings {
    public String ringtone;
    public boolean lights;
    public boolean vibrate;
    public boolean insistent;

    /**
     * @param settings the string returned by toString, or null for the defaults
     */
    public AlertSettings(String settings) {
        // Null or empty leaves every flag false and the ringtone null.
        if (settings == null || settings.length() == 0)
            return;
        String[] fields = Lib3cUtils.splitString(settings, ',');
        lights = fields[0].equals("1");
        if (fields.length > 1)
            vibrate = fields[1].equals("1");
        if (fields.length > 2)
            insistent = fields[2].equals("1");
        // Missing trailing fields keep their defaults, e.g. "1,0" gives lights on, vibrate off,
        // insistent off and no ringtone.
        if (fields.length > 3 && fields[3].length() != 0) {
            try {
                ringtone = URLDecoder.decode(fields[3], "UTF-8");
            } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                ringtone = null;
            }
        }
    }

    @Override
    public String toString() {
        // A null ringtone writes an empty fourth field, which reads back as null. Lights and
        // vibrate with ringtone "a b" give "1,1,0,a+b".
        String tone = "";
        if (ringtone != null) {
            try {
                tone = URLEncoder.encode(ringtone, "UTF-8");
            } catch (UnsupportedEncodingException ignored) {
            }
        }
        return (lights ? "1" : "0") + "," + (vibrate ? "1" : "0") + "," + (insistent ? "1" : "0") + "," + tone;
    }
}
