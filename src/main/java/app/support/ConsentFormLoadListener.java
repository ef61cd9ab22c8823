/*
 * Callback interface through which a consent form load failure is reported, together with its
 * error.
 */
package app.support;

public interface ConsentFormLoadListener
{
    void onConsentFormLoadFailure(ConsentFormError consentFormError);
}
