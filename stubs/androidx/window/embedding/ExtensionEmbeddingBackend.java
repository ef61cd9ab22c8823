// Stand-in for androidx.window's ExtensionEmbeddingBackend: only its split listener wrapper, which
// hands the current activity splits to the registered consumer.
package androidx.window.embedding;

import androidx.core.util.Consumer;

import java.util.List;

public final class ExtensionEmbeddingBackend {
    public static final class SplitListenerWrapper {
        public final Consumer callback;

        public SplitListenerWrapper(Consumer callback) {
            this.callback = callback;
        }

        public static void a(SplitListenerWrapper wrapper, List splits) {
            wrapper.callback.accept(splits);
        }
    }
}
