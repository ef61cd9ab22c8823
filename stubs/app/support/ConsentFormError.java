// Stand-in for the User Messaging Platform (consent) form error a load failure reports.
package app.support;

public class ConsentFormError {
}
