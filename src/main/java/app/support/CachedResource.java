/*
 * Pairs a resource id with its loaded value.
 */
package app.support;

/**
 * One resource value kept by ResourceCache.
 */
public final class CachedResource {
    public final int id;
    public final Object value;

    public CachedResource(int id, Object value) {
        this.id = id;
        this.value = value;
    }
}
