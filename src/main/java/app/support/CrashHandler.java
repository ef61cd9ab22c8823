/*
 * Logs every uncaught exception first, then forwards it.
 */
package app.support;

/**
 * Default handler of uncaught exceptions: appends a crash report to the crash file, then hands the
 * exception to the handler it replaced.
 */
public final class CrashHandler implements Thread.UncaughtExceptionHandler {
    @Override
    public final void uncaughtException(Thread thread, Throwable ex) {
        AppState.logCrash(false, ex);
        Thread.UncaughtExceptionHandler previous = AppState.defaultHandler;
        // Skipping itself avoids endless recursion if it was saved as its own previous handler.
        // With no previous handler the crash is only logged.
        if (previous != null && previous != this) {
            previous.uncaughtException(thread, ex);
        }
    }
}
