package app.support;

/**
 * Stand-in for kotlinx.coroutines IncompleteStateBox: wraps a completion state.
 */
public class ResultWrapper {
    public final Object state;

    public ResultWrapper(Object state) {
        this.state = state;
    }
}
