/*
 * Executor that either posts commands to a handler, on the main looper or on a given looper, or
 * forwards them to an executor service wrapped in WrappedRunnable. The constructor used fixes kind
 * and target.
 */
package app.support;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.internal.common.zzi;
import com.google.android.gms.internal.tasks.zza;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;

public final class MainExecutor implements Executor {

    final public int kind;
    final public Object target;

    public MainExecutor() {
        this.kind = 1;
        this.target = new zza(Looper.getMainLooper());
    }

    public MainExecutor(Looper looper) {
        this.kind = 0;
        this.target = new zzi(looper);
    }


    public MainExecutor(ExecutorService executorService) {
        this.kind = 2;
        this.target = executorService;
    }

    @Override
    public final void execute(Runnable command) {
        // Kinds 0 and 1 take the same path, both casting target to Handler; only kind 2 goes
        // through the executor service.
        switch (kind) {
            case 0:
                ((Handler) target).post(command);
                break;
            case 1:
                ((Handler) target).post(command);
                break;
            default:
                ((Executor) target).execute(new WrappedRunnable(command));
        }
    }
}
