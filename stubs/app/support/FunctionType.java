// Stand-in for kotlin.Function, the root of kotlin function types, under its copied name.
package app.support;

import kotlin.Function;

public interface FunctionType extends Function {
}
