// Stand-in for the task handle DelayedTaskHandle narrows (origin unknown); it declares no member
// the copies use.
package app.support;

public interface TaskHandle {
}
