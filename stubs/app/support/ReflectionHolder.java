// Stand-in for kotlin's Reflection holder: the factory that renders lambdas and references.
package app.support;

import kotlin.jvm.internal.ReflectionFactory;

public final class ReflectionHolder {
    public static final ReflectionFactory instance = new ReflectionFactory();
}
