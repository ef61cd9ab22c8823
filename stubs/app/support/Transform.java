// Stand-in for a transforming function of the stream library the calendar library uses.
package app.support;

public interface Transform {
    Object apply(Object value);
}
