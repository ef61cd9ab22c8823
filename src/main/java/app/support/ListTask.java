/*
 * Background task that sends a screen-off or screen-on event to the screen listeners registered
 * when the task was built. The background step calls each listener's background callback, then
 * onPostExecute calls the foreground callback on the same snapshot. Mode 1 selects screen-on and
 * any other mode selects screen-off.
 */
package app.support;

import android.content.Context;

import java.util.ArrayList;
import java.util.Iterator;

import lib3c.service.screen.lib3c_screen_receiver;

/** @noinspection unchecked*/
public final class ListTask extends HueTask {
    /**
     * A snapshot copy of the listeners taken at construction. Later changes to
     * lib3c_screen_receiver.screenListeners are not seen here.
     */
    public final ArrayList items;
    public final int mode;

    public ListTask(Context context, int mode) {
        this.mode = mode;
        items = new ArrayList(lib3c_screen_receiver.screenListeners);
    }

    @Override
    public final void doInBackground(Object[] params) {
        runTask();
    }

    @Override
    public final void onPostExecute(Object result) {
        // The cast accepts only null, so any other result object throws ClassCastException.
        publishResult((Void) result);
    }

    public final Void runTask() {
        ArrayList list = items;
        switch (mode) {
            // Listed first, but taken for every mode except 1.
            default:
                for (Iterator iterator = list.iterator(); iterator.hasNext();) {
                    ScreenListener listener = (ScreenListener) iterator.next();
                    listener.onScreenOffBackground();
                }
                break;

            case 1:
                for (Iterator iterator = list.iterator(); iterator.hasNext();) {
                    ScreenListener listener = (ScreenListener) iterator.next();
                    listener.onScreenOnBackground();
                }
        }
        // Always null, since there is no result data to pass on.
        return null;
    }
    /**
     * Calls listeners in snapshot order, and a listener that throws stops the rest of the loop.
     */
    public final void publishResult(Void result) {
        ArrayList list = items;
        switch (mode) {
            default:
                for (Iterator iterator = list.iterator(); iterator.hasNext();) {
                    ScreenListener listener = (ScreenListener) iterator.next();
                    listener.onScreenOff();
                }
                break;

            case 1:
                for (Iterator iterator = list.iterator(); iterator.hasNext();) {
                    ScreenListener listener = (ScreenListener) iterator.next();
                    listener.onScreenOn();
                }
        }
    }
}
