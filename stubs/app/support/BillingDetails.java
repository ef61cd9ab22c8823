// Stand-in for the Play Billing library's details of the product of a purchase (held by a
// BillingRecord); the store here knows no product, so none is ever made.
package app.support;

public final class BillingDetails {
}
