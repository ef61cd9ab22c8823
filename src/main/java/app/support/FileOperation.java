/*
 * Single-method callback taking a PackEntry, a base directory and an overwrite flag; it may throw
 * IOException.
 */
package app.support;

import java.io.File;
import java.io.IOException;

public interface FileOperation {
   void apply(PackEntry zipEntry, File baseDir, boolean overwrite) throws IOException;
}
