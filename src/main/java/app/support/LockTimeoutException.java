/*
 * Unchecked exception that always carries both a message and a cause.
 */
package app.support;

public final class LockTimeoutException extends RuntimeException
{

    public LockTimeoutException(final String detailMessage, final Throwable cause) {
        super(detailMessage, cause);
    }
}
