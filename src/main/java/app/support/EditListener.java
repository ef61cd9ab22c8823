package app.support;

/**
 * The edit listener of a lib3c_browse_edit_item; it declares no members, the item casts it to
 * BrowseController.
 */
public interface EditListener {
}
