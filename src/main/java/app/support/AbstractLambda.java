/*
 * Base for lambda objects built on ContinuationImpl. It reports a fixed arity and renders itself
 * through Kotlin reflection when no completion continuation is attached.
 */
package app.support;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.jvm.internal.FunctionBase;
import kotlin.jvm.internal.Reflection;

/**
 * This class is used as a base class for lambda expressions.
 */
public abstract class AbstractLambda extends ContinuationImpl implements FunctionBase
{
    private final int arity;

    public AbstractLambda(final Continuation continuation) {
        super(continuation);
        // Every instance reports arity 2 from getArity.
        this.arity = 2;
    }

    @Override
    public int getArity() {
        return this.arity;
    }

    @Override
    public String toString() {
        String renderLambdaToString;
        // Without a completion the object is a bare lambda, so Reflection renders its signature;
        // otherwise ContinuationImpl's own text is used.
        if (this.getCompletion() == null) {
            renderLambdaToString = Reflection.renderLambdaToString(this);
            ContextChecks.checkNotNullExpressionValue(renderLambdaToString, "renderLambdaToString(...)");
        }
        else {
            renderLambdaToString = super.toString();
        }
        return renderLambdaToString;
    }
}
