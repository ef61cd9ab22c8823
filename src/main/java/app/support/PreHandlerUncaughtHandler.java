/*
 * Passes an uncaught exception to the platform's uncaught-exception pre-handler, but only on API
 * levels 26 and 27; on other levels it does nothing. The hidden Thread getter is found by
 * reflection once and cached in _preHandler, which starts as this instance to mean "not yet looked
 * up." A getter that is missing, not public or not static is cached as null. The pre-handler is
 * called with the current thread only when the getter returns an UncaughtExceptionHandler.
 */
package app.support;

import android.os.Build;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import kotlin.coroutines.AbstractCoroutineContextElement;

public final class PreHandlerUncaughtHandler extends AbstractCoroutineContextElement implements UncaughtErrorHandler {
  // Holds this instance until the pre-handler getter has been looked up, then the cached Method (or null)
  private volatile Object _preHandler = this;
  
  public PreHandlerUncaughtHandler() {
    super(ErrorHandlerKey.KEY);
  }
  
  public void dispatchUncaught(ExecutionContext context, Throwable exception) throws IllegalAccessException, InvocationTargetException {
    if (Build.VERSION.SDK_INT >= 26 && Build.VERSION.SDK_INT < 28) {
      Method method;
      Object preHandler = this._preHandler;
      // Any value other than this is the cached lookup result, which may be null, so reflection
      // runs at most once per instance.
      if (preHandler != this) {
        method = (Method) preHandler;
      } else {
        try {
          method = Thread.class.getDeclaredMethod("getUncaughtExceptionPreHandler");
          if(!Modifier.isPublic(method.getModifiers()) || !Modifier.isStatic(method.getModifiers())) {
            method = null;
          }
        } catch (Throwable t) {
          method = null;
        }
        this._preHandler = method;
      }
      Object current;
      if (method != null) {
        current = method.invoke(null);
      } else {
        current = null;
      }
      if (!(current instanceof Thread.UncaughtExceptionHandler)) {
        current = null;
      }
      Thread.UncaughtExceptionHandler preCrashHandler = (Thread.UncaughtExceptionHandler) current;
      if (preCrashHandler != null) {
        preCrashHandler.uncaughtException(Thread.currentThread(), exception);
      }
    }
  }
}
