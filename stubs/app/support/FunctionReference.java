// Stand-in for kotlin's function reference base as the copied code builds it: arity, owner class,
// name, JVM signature and flags, without a bound receiver (kotlin's FunctionReferenceImpl).
package app.support;

import kotlin.jvm.internal.FunctionReferenceImpl;

public class FunctionReference extends FunctionReferenceImpl {
    public FunctionReference(int arity, Class owner, String name, String signature, int flags) {
        super(arity, owner, name, signature, flags);
    }
}
