// Stand-in for the dependency-injection source of one value, as the Play Core copies use it:
// get() and create() both give the value.
package app.support;

public interface Lazy {
    Object get();

    Object create();
}
