// Stand-in for the Play Core session job run on the registry (a Callable without checked errors).
package app.support;

public interface Deleter {
    Object call();
}
