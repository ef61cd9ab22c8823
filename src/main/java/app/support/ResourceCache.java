/*
 * Holds one static array, empty at start, that all code in the process shares.
 */
package app.support;

/**
 * Resource values already resolved for the current language and theme.
 */
public final class ResourceCache {
    public static CachedResource[] entries = new CachedResource[0];
}
