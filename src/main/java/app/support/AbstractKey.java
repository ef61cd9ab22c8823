/*
 * Coroutine context key holding a base key and a safe-cast function; a base that is itself an
 * AbstractKey is replaced by its own base, so nested keys resolve to one root.
 */
package app.support;

import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function1;

public abstract class AbstractKey implements CoroutineContext.Key {
    public final CoroutineContext.Key baseKey;
    public final Function1 valueType;

    public AbstractKey(CoroutineContext.Key baseKey, Function1 safeCast) {
        ContextChecks.checkNotNullParameter(baseKey, "baseKey");
        this.valueType = safeCast;
        this.baseKey = baseKey instanceof AbstractKey ? ((AbstractKey) baseKey).baseKey : baseKey;
    }
}
