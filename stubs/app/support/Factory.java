// Stand-in for a dependency-injection source whose value is taken when first needed.
package app.support;

public interface Factory {
    Object get();
}
