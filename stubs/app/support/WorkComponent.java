// Stand-in for a Play Core split install work part: a part passed through the dependency graph; the
// copies use none of its members.
package app.support;

public class WorkComponent {
}
