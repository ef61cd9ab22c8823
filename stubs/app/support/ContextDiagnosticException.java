package app.support;

/**
 * Stand-in for kotlinx.coroutines DiagnosticCoroutineContextException: names the context of a
 * failure, without a stack trace.
 */
public class ContextDiagnosticException extends RuntimeException {
    public final transient JobContext context;

    public ContextDiagnosticException(JobContext context) {
        super(String.valueOf(context));
        this.context = context;
    }

    @Override
    public synchronized Throwable fillInStackTrace() {
        setStackTrace(new StackTraceElement[0]);
        return this;
    }
}
