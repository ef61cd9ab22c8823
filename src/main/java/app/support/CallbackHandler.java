/*
 * Delivers task results and progress on the handler's looper. Code 1 runs onCancelled or
 * onPostExecute with values[0] and marks the task status 3, code 2 passes all values to
 * onProgressUpdate, and any other code is ignored.
 */
package app.support;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public final class CallbackHandler extends Handler {
	public CallbackHandler(Looper looper) {
		super(looper);
	}

	@Override
	public final void handleMessage(Message msg) {
		try {
			MessagePayload result = (MessagePayload) msg.obj;
			switch (msg.what) {
			case 1:
				HueTask task = result.task;
				Object value = result.values[0];
				try {
					if (task.future.isCancelled()) {
						task.onCancelled();
					} else {
						task.onPostExecute(value);
					}
				} catch (Throwable e) {
					AppState.logCrash(true, e);
				}
				// Set even when the callback threw, since the inner catch only logs.
				task.status = 3;
				break;
			case 2:
				result.task.onProgressUpdate(result.values);
			}

		} catch (Throwable e) {
			AppState.logCrash(true, e);
		}
	}
}
