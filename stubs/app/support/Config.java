// Stand-in for the event transport store limits: passed through the dependency graph; the
// copies use none of its members.
package app.support;

public class Config {
}
