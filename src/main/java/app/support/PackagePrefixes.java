/*
 * Constant package-name strings for this app family.
 */
package app.support;

/**
 * Package names of this app family: the common prefix and the companion apps that shortcuts can
 * open.
 */
public final class PackagePrefixes {
    public static final String prefix = "ccc71.";
    /**
     * Built on the common prefix, for example "ccc71.tb".
     */
    public static final String externalTB = prefix + "tb";
    public static final String externalBM = prefix + "bm";
    public static final String externalBS = prefix + "bs";
}
