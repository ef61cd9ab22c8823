// Stand-in for the dependency-injection source of the event transport copies.
package app.support;

public interface Getter {
    Object get();
}
