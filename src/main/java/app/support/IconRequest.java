/*
 * Holds the icon style and hue of a screen's icon loads. On release, the request keeps only the
 * application context.
 */
package app.support;

/**
 * Icon loading parameters of a screen (shortcut lists): the icon style and, from style 3, the hue
 * the icons are tinted with.
 */
public final class IconRequest extends ContextHolder {
    public int style;
    public int hue;

    /**
     * The screen goes away: its icon loads still running keep the application context only.
     */
    public static void release(HelpActivity host) {
        IconRequest request = host.activeRequest;
        // Nothing is done when the screen started no load or the request has no context.
        if (request != null && request.context != null) {
            request.context = request.context.getApplicationContext();
        }
    }
}
