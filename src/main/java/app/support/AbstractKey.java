package app.support;

public abstract class AbstractKey implements ContextKey {
    public final ContextKey baseKey;
    public final CastFunction valueType;

    public AbstractKey(ContextKey baseKey, ElementCast safeCast) {
        ContextChecks.checkNotNullParameter(baseKey, "baseKey");
        this.valueType = safeCast;
        // One unwrap is enough: a stored baseKey is itself already unwrapped, so it is never an
        // AbstractKey.
        this.baseKey = baseKey instanceof AbstractKey ? ((AbstractKey) baseKey).baseKey : baseKey;
    }
}
