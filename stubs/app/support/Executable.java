// Stand-in for the event transport unit of work run in a critical section.
package app.support;

public interface Executable {
    Object execute();
}
