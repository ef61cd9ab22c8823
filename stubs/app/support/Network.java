// Stand-in for the event transport event store as the uploader gets it: passed through the
// dependency graph; the copies use none of its members.
package app.support;

public class Network {
}
