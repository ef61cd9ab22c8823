// Stand-in for the Play Core task (not the gms one): a finished result or failure, handed to the
// listeners on their executors.
package app.support;

import java.util.List;
import java.util.concurrent.Executor;

public final class Task {
    public final Object result;
    public final Exception failure;

    public Task(Object result, Exception failure) {
        this.result = result;
        this.failure = failure;
    }

    public static Task failed(Exception failure) {
        return new Task(null, failure);
    }

    public Task onSuccess(Executor executor, final PathCallback listener) {
        if (failure == null) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    listener.setItems((List) result);
                }
            });
        }
        return this;
    }

    public Task onFailure(Executor executor, final FailureLogger listener) {
        if (failure != null) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    listener.onFailure(failure);
                }
            });
        }
        return this;
    }
}
