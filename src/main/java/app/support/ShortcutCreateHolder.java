/*
 * Holds one untyped owner reference that is set once at construction.
 */
package app.support;

/**
 * Holds the shortcut picker (lib3c.ui.shortcuts.lib3c_shortcut_create) for its listeners.
 */
public final class ShortcutCreateHolder {
    public final Object owner;

    public ShortcutCreateHolder(Object owner) {
        this.owner = owner;
    }
}
