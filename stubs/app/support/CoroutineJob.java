package app.support;

/**
 * Stand-in for a kotlinx.coroutines job that completes once with a proposed state.
 */
public class CoroutineJob {
    private boolean completed;

    /**
     * Complete the job with the proposed state; a job already completed answers COMPLETING_ALREADY.
     */
    public synchronized Object makeCompletingOnce(Object proposedUpdate) {
        if (completed) {
            return Lib3cUtils.completingAlready;
        }
        completed = true;
        return proposedUpdate;
    }
}
