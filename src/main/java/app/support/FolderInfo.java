package app.support;

/**
 * What a folder row of a browse tree shows (its tag).
 */
public final class FolderInfo {
}
