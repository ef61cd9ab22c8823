// Stand-in for kotlinx's atomic operation descriptor: decides (performs) the operation on the
// affected object and answers its outcome.
package app.support;

public abstract class Decider {
    public abstract Object decide(Object affected);
}
