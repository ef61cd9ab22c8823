// Stand-in for the continuation a task's emit suspends on until the value is taken.
package app.support;

import kotlin.coroutines.Continuation;

public interface EmitScope extends Continuation {
}
