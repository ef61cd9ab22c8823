// Stand-in for the dependency-injection factory of a Play Core storage part.
package app.support;

public interface DataSink extends Provider {
}
