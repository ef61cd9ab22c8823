/*
 * An abstract handler whose one method takes an untyped result and a success flag.
 */
package app.support;

/**
 * Takes the result of an activity or of a purchase flow.
 */
public abstract class ResultHandler {
    public abstract void handleResult(Object result, boolean success);
}
