// Stand-in for kotlin's Lambda base class (kotlin.jvm.internal.Lambda) as the copied code names
// it: a function object of a fixed arity.
package app.support;

import kotlin.jvm.internal.Lambda;

public abstract class LambdaBase extends Lambda {
    public LambdaBase(int arity) {
        super(arity);
    }
}
