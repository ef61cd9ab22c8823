/*
 * Fixed two-entry listener array: DefaultListeners.primary first, then secondary.
 */
package app.support;

public abstract class ListenerTable {
    public static final Listener[] listeners = new Listener[] { DefaultListeners.primary, DefaultListeners.secondary };
}
