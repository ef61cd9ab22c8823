// Stand-in for the event transport context as the database copy names it: builder() starts a new
// one at DEFAULT priority.
package app.support;

public final class TransportContextFactory {
    public static TransportContextBuilder builder() {
        return new TransportContextBuilder();
    }
}
