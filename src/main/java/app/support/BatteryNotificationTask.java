/*
 * Builds a notification from a watch's battery message. doInBackground resolves the title from the
 * connected watches; onPostExecute then posts it under the shortcut notification's id, so it
 * replaces that notification rather than adding one.
 */
package app.support;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Node;

import ccc71.bw.R;
import ccc71.bw.bw_application;
import lib3c.ui.settings.lib3c_shortcut_service;

/**
 * Shows a watch battery state in place of the shortcut notification: the level icon, the watch
 * name as title and the state text. The watch name is looked up in the background.
 */
public final class BatteryNotificationTask extends HueTask {
    public final Context context;
    public final MessageEvent event;
    public final int icon;
    public final StringBuilder text;
    public String title;

    public BatteryNotificationTask(Context context, MessageEvent event, int icon, StringBuilder text) {
        // The application context is kept, so the task holds no activity while it runs.
        this.context = context.getApplicationContext();
        this.event = event;
        this.icon = icon;
        this.text = text;
    }

    @Override
    public final void doInBackground(Object[] params) {
        // The app name stands in for a watch that is no longer connected.
        title = context.getString(R.string.app_name);
        for (Object item : bw_application.getConnectedWatches(context)) {
            Node node = (Node) item;
            // Matches the watch that sent the message by node id; an unmatched sender keeps the
            // app name.
            if (node.getId().equals(event.getSourceNodeId())) {
                title = node.getDisplayName();
                break;
            }
        }
    }

    @Override
    public final void onPostExecute(Object result) {
        // Only replaces a shown shortcut notification.
        if (lib3c_shortcut_service.notificationId == -1)
            return;
        // As for the shortcut notification, hidden is honoured only below API 26.
        boolean hidden = !Lib3cUtils.isSdkAtLeast(26) && AppState.getPrefs().getBoolean(context.getString(R.string.PREFSKEY_NOTIF_HIDDEN), false);
        // Hidden is passed to NotificationBuilder by negating the icon and giving -2 as the
        // following argument.
        Notification notification = NotificationBuilder.build(context, text.toString(), title, hidden ? -icon : icon, 0, hidden ? -2 : 0, true);
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // A missing notification service drops the update silently.
        if (nm != null)
            nm.notify(lib3c_shortcut_service.notificationId, notification);
    }
}
