/*
 * Accepts a name only when it fully matches FilePatterns.NAME_PATTERN; the directory argument is
 * ignored.
 */
package app.support;

import java.io.File;
import java.io.FilenameFilter;

public final class RegexFilenameFilter implements FilenameFilter {
    @Override
    public final boolean accept(File file, String name) {
        return FilePatterns.NAME_PATTERN.matcher(name).matches();
    }
}
