// Stand-in for an event transport dependency-injection factory (a Getter).
package app.support;

public interface Supplier extends Getter {
}
