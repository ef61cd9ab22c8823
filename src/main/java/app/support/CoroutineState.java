/*
 * Lists three states a coroutine step can report: suspended, undecided and resumed.
 */
package app.support;

public enum CoroutineState {
    COROUTINE_SUSPENDED,
    UNDECIDED,
    RESUMED;

    private CoroutineState() {
    }
}
