// Stand-in for the event transport runtime interface.
package app.support;

public interface TransportInitializer {
}
