/*
 * Creates the "shortcut" notification channel on first use (API 26 and up), then builds an ongoing
 * notification with NotificationCompat. The content depends on whether a title is given, and a tap
 * opens the shortcut stored in AppState. Each call reads the stored shortcut again, so the tap
 * target follows the latest setting.
 */
package app.support;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import ccc71.bw.R;

/**
 * Builds the shortcut notification: an ongoing, silent notification whose tap opens the
 * notification shortcut. The battery notification of a watch replaces it with the same builder.
 */
public final class NotificationBuilder {
    public static final String CHANNEL_ID = "shortcut";

    /**
     * @param label    the text; the title too when title is null
     * @param title    the title, or null
     * @param icon     the small icon, negated when the notification is hidden (below API 26)
     * @param color    the accent color, 0 for the default
     * @param priority the priority, -2 (min) when hidden
     * @param showTime true to show when the notification was posted
     */
    public static Notification build(Context context, String label, String title, int icon, int color, int priority, boolean showTime) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // The channel is only created when it is missing, so an existing channel keeps the
            // settings it already has.
            if (nm != null && nm.getNotificationChannel(CHANNEL_ID) == null) {
                // Low importance: the notification shows without sound.
                NotificationChannel channel = new NotificationChannel(CHANNEL_ID, context.getString(R.string.notification_channel_shortcut), NotificationManager.IMPORTANCE_LOW);
                channel.setShowBadge(false);
                nm.createNotificationChannel(channel);
            }
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID);
        // abs makes a negated id, such as -5, use the same icon as 5.
        builder.setSmallIcon(Math.abs(icon))
                .setOngoing(true)
                .setOnlyAlertOnce(true)
                .setShowWhen(showTime)
                .setPriority(priority);
        // With a title, the label becomes the body text; without one, the label is the only line.
        if (title != null) {
            builder.setContentTitle(title);
            builder.setContentText(label);
        }
        else {
            builder.setContentTitle(label);
        }
        // 0 leaves the color unset, so the default color is used.
        if (color != 0)
            builder.setColor(color);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its
        // extras, so every build points to the current shortcut.
        builder.setContentIntent(PendingIntent.getActivity(context, 0,
                ActivityHelper.prepareIntent(context, ActivityHelper.shortcutToIntent(AppState.getNotificationShortcut(context))),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        return builder.build();
    }
}
