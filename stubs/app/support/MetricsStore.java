// Stand-in for the event transport client health metrics store: passed through the dependency
// graph; the copies use none of its members.
package app.support;

public class MetricsStore {
}
