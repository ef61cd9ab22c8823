/*
 * Kotlin function type whose single invoke takes no arguments and returns an Object.
 */
package app.support;

import kotlin.Function;

public interface Invokable extends Function {
    Object invoke();
}
