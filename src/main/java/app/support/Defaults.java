/*
 * Exposes defaultConfig as zero; the static block fetches the class loader and discards it.
 */
package app.support;

public abstract class Defaults {
  public static final int defaultConfig;

  static {
    defaultConfig = 0;
    Defaults.class.getClassLoader();
  }
}
