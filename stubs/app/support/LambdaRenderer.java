// Stand-in for kotlin's Reflection.renderLambdaToString: the text of a lambda, as its type.
package app.support;

import kotlin.jvm.internal.FunctionBase;

public final class LambdaRenderer {
    public static String render(FunctionBase lambda) {
        return ReflectionHolder.instance.renderLambdaToString(lambda);
    }
}
