package app.support;

public interface Invokable extends FunctionType {
    /**
     * The single abstract method lets a no-argument lambda or method reference implement this
     * interface.
     */
    Object invoke();
}
