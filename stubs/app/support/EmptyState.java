package app.support;

/**
 * Stand-in for the kotlinx.coroutines internal "Empty" job state (no handlers yet).
 */
public final class EmptyState {
    public final boolean isActive;

    public EmptyState(boolean isActive) {
        this.isActive = isActive;
    }

    @Override
    public String toString() {
        return "Empty{" + (isActive ? "Active" : "New") + "}";
    }
}
