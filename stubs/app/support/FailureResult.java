package app.support;

/**
 * Stand-in for kotlinx.coroutines CompletedExceptionally / kotlin Result.Failure.
 */
public class FailureResult {
    public final boolean handled;
    public final Throwable cause;

    public FailureResult(boolean handled, Throwable cause) {
        this.handled = handled;
        this.cause = cause;
    }

    @Override
    public String toString() {
        return "Failure(" + cause + ")";
    }
}
