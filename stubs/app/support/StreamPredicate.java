// Stand-in for the predicate of the stream library the calendar library uses (a
// java.util.function.Predicate on Android versions without it).
package app.support;

public interface StreamPredicate {
    boolean test(Object value);
}
