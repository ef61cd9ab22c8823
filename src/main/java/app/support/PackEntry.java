/*
 * Immutable pair of a zip entry and the name given with it.
 */
package app.support;

import java.util.zip.ZipEntry;

public final class PackEntry {
  public final ZipEntry entry;
  public final String name;

  public PackEntry(ZipEntry entry, String name) {
    this.entry = entry;
    this.name = name;
  }
}
