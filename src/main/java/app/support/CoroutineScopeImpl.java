/*
 * CoroutineScope that only holds the given context, returns it from getCoroutineContext and shows
 * it in toString as CoroutineScope(coroutineContext=...).
 */
package app.support;

import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.CoroutineScope;

public final class CoroutineScopeImpl implements CoroutineScope {
  public final CoroutineContext context;

  public CoroutineScopeImpl(CoroutineContext coroutineContext) {
    this.context = coroutineContext;
  }

  @Override
  public final CoroutineContext getCoroutineContext() {
    return this.context;
  }

  @Override
  public final String toString() {
    return "CoroutineScope(coroutineContext=" + this.context + ')';
  }
}
