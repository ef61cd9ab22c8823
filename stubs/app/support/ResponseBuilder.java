// Stand-in for the Play Billing library's BillingResult.Builder as ResponseStatus.create makes
// it: the response code and debug message of a billing result.
package app.support;

public final class ResponseBuilder {
    public int responseCode;
    public String debugMessage;
}
