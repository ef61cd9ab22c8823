// Stand-in for the kotlin function that casts a context element to the type of its key (a
// Function1 answering the element, or null when it is of another type).
package app.support;

import kotlin.jvm.functions.Function1;

public interface CastFunction extends Function1 {
}
