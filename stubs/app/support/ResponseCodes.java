// Stand-in for the Play client's table of fixed results: UNKNOWN is the general error result.
package app.support;

public final class ResponseCodes {
    public static final ResponseStatus UNKNOWN = new ResponseStatus();

    static {
        // 6 is the general error code of a billing result
        UNKNOWN.responseCode = 6;
        UNKNOWN.debugMessage = "An internal error occurred.";
    }
}
