// Stand-in for the event transport database schema part: passed through the dependency graph;
// the copies use none of its members.
package app.support;

public class Cache {
}
