/*
 * Wraps a running Process, takes its output stream once at construction, and offers a blocking
 * wait and a forced stop.
 */
package app.support;

/**
 * A started process (see ContextChecks.exec): its output stream, a wait for its end and a way to
 * stop it.
 */
public final class PendingRequest {
    public final Process process;
    // the process output, an InputStream
    public final Object output;

    public PendingRequest(Process process) {
        this.process = process;
        // The process's standard output.
        this.output = process.getInputStream();
    }

    /**
     * @return the exit code, or -1 when the wait is interrupted
     */
    public final int waitFor() {
        try {
            return process.waitFor();
        } catch (InterruptedException e) {
            // Restores the interrupt flag, which catching the exception cleared, so code further
            // up can still see the interruption.
            Thread.currentThread().interrupt();
            return -1;
        }
    }

    public final void finish() {
        // Stops the process.
        process.destroy();
    }

    @Override
    public final String toString() {
        return "PendingRequest[" + process + "]";
    }
}
