package app.support;

/**
 * Marker interface with no members; implementing types only tag themselves.
 */
public interface ArchiveMarker {
}
