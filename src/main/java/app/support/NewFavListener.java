package app.support;

/**
 * Takes the clicks of a "new favourite" row (lib3c_browse_new_fav_item).
 */
public interface NewFavListener {
}
