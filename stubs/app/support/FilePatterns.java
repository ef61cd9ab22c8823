// Stand-in for the file name pattern RegexFilenameFilter matches (origin unknown): the per-core
// folders of /sys/devices/system/cpu ("cpu0", "cpu1", ...).
package app.support;

import java.util.regex.Pattern;

public final class FilePatterns {
    public static final Pattern NAME_PATTERN = Pattern.compile("cpu[0-9]+");
}
