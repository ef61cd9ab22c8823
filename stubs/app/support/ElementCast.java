// Stand-in for the safe-cast function given to a kotlin polymorphic context key.
package app.support;

public interface ElementCast extends CastFunction {
}
