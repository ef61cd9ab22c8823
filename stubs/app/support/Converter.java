// Stand-in for a converting function of the stream library the calendar library uses.
package app.support;

public interface Converter {
    Object apply(Object value);
}
