package app.support;

/**
 * Receives the progress of a support report while files are added to it (AsyncTaskBase).
 */
public interface SupportProgress {
    /**
     * @param max     the total
     * @param value   the part done
     * @param message what is being done
     */
    void publishProgress(int max, int value, String message);
}
