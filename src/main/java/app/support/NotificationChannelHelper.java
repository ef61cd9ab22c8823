/*
 * Static steps that create and configure notification channels. The sound steps use the shared
 * attributes, so init or createChannelGroup must run before prepareChannel and setupChannel.
 * Channel settings must be applied before the channel is passed to
 * NotificationManager.createNotificationChannel, because the system keeps most of them fixed after
 * that.
 */
package app.support;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.provider.Settings;

import androidx.annotation.RequiresApi;

/**
 * Notification channels, API 26 and up. A watch alert gets a channel of its own (init,
 * createChannel(id, name), prepareChannel, adjustChannel, finalizeChannel); long tasks share the
 * silent "progress" channel (findChannel, createChannelGroup, createChannel(name), setupChannel,
 * finishChannel).
 */
@RequiresApi(26)
public final class NotificationChannelHelper {
    /**
     * Fixed id of the one shared progress channel, so findChannel can find it again.
     */
    public static final String PROGRESS_CHANNEL = "progress";

    // Audio attributes the channel sounds play with, built once.
    private static AudioAttributes attributes;

    /**
     * Builds the attributes lazily and only once; later calls keep the first instance.
     */
    public static void init() {
        if (attributes == null)
            attributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION_EVENT)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .build();
    }

    /**
     * Only makes sure the shared attributes exist.
     */
    public static void createChannelGroup() {
        init();
    }

    /**
     * An alert channel: it may sound and peek.
     */
    public static NotificationChannel createChannel(String id, String name) {
        return new NotificationChannel(id, name, NotificationManager.IMPORTANCE_HIGH);
    }

    public static void prepareChannel(NotificationChannel channel) {
        // The default notification sound, played with the attributes that init built.
        channel.setSound(Settings.System.DEFAULT_NOTIFICATION_URI, attributes);
    }

    public static void adjustChannel(NotificationChannel channel) {
        channel.enableLights(true);
        // The channel's light is red.
        channel.setLightColor(Color.RED);
    }

    public static void finalizeChannel(NotificationChannel channel) {
        // Same pattern as the alert itself: 1 s on, 50 ms off, 2 s on.
        channel.enableVibration(true);
        // The leading 0 is the delay before the first vibration.
        channel.setVibrationPattern(new long[] { 0L, 1000L, 50L, 2000L });
    }

    public static NotificationChannel findChannel(NotificationManager manager) {
        // Returns null until the progress channel has been created, so the caller knows it must
        // create it.
        return manager.getNotificationChannel(PROGRESS_CHANNEL);
    }

    /**
     * The progress channel: low importance, never sounds.
     */
    public static NotificationChannel createChannel(String name) {
        return new NotificationChannel(PROGRESS_CHANNEL, name, NotificationManager.IMPORTANCE_LOW);
    }

    public static void setupChannel(NotificationChannel channel) {
        // A null sound makes the channel silent.
        channel.setSound(null, attributes);
    }

    public static void finishChannel(NotificationChannel channel) {
        channel.enableVibration(false);
        // No launcher badge for progress notifications.
        channel.setShowBadge(false);
    }
}
