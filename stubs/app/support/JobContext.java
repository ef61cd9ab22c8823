package app.support;

/**
 * Stand-in for a coroutine/transport context: a named bag of values, printed in diagnostics.
 */
public class JobContext {
    public final String name;

    public JobContext(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
