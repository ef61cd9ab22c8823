// Stand-in for a mapping function of the stream library the calendar library uses.
package app.support;

public interface Mapper {
    Object apply(Object value);
}
