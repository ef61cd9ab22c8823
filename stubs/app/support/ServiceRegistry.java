// Stand-in for the Play Core registry of asset pack service calls: a part passed through the
// dependency graph; the copies use none of its members.
package app.support;

public class ServiceRegistry {
}
