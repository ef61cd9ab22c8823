/*
 * Exposes an active flag and the Encoder tied to it.
 */
package app.support;

public interface StateHolder {

    boolean isActive();

    Encoder getEncoder();
}
