/*
 * Ends the process when a callback result arrives, while its task-completion hook does nothing.
 */
package app.support;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

public final class ExitHandler implements OnCompleteListener,Callback {
    @Override
    public final void onResult(boolean closing) {
        System.exit(0);
    }

    @Override
    public final void onComplete(Task task) {
    }

}
