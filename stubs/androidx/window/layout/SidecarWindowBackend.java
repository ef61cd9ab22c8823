// Stand-in for androidx.window's SidecarWindowBackend: only its layout callback wrapper, which
// hands a new window layout to the registered consumer.
package androidx.window.layout;

import androidx.core.util.Consumer;

public final class SidecarWindowBackend {
    public static final class WindowLayoutChangeCallbackWrapper {
        public final Consumer callback;

        public WindowLayoutChangeCallbackWrapper(Consumer callback) {
            this.callback = callback;
        }

        public static void a(WindowLayoutChangeCallbackWrapper wrapper, WindowLayoutInfo info) {
            wrapper.callback.accept(info);
        }
    }
}
