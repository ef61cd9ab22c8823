// Stand-in for kotlin's AbstractCoroutineContextElement under its copied name: a context element
// found by its key.
package app.support;

import kotlin.coroutines.AbstractCoroutineContextElement;

public abstract class AbstractContextElement extends AbstractCoroutineContextElement {
    public AbstractContextElement(ContextKey key) {
        super(key);
    }
}
