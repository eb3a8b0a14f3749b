/*
 * Creates a NotificationCompat.Builder with a common look (small icon, primary colour, decorated
 * custom-view style, no time stamp) and sets how it alerts from the isHimHer flag. On API 26 and
 * above, alerting belongs to a NotificationChannel, so each call also creates or updates that
 * channel through the system NotificationManager. Below 26, the same choice goes onto the
 * builder's sound, vibration and priority. The builder is returned with no content set and without
 * build() called.
 */
package com.pelralia.android.util.toolkits;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.media.AudioAttributes;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.NotificationCompat;

import com.pelralia.android.R;

public class NotificationToolkit {

    /**
     * The channel ID also serves as the channel name, but the name shows only for the loud
     * channel; the quiet channel is named "Channel " plus the ID.
     */
    public static NotificationCompat.Builder build(Context context, String CHANNEL_ID, boolean isHimHer) {
        return build(context, CHANNEL_ID, CHANNEL_ID, isHimHer);
    }

    public static NotificationCompat.Builder build(Context context, String CHANNEL_ID, String CHANNEL_NAME, boolean isHimHer) {
        NotificationCompat.Builder notification = new NotificationCompat.Builder(context, CHANNEL_ID);

        // When isHimHer is true, re-posting under the same notification ID sounds again; otherwise
        // only the first post alerts.
        notification
                .setOnlyAlertOnce(!isHimHer)
                .setShowWhen(false)
                .setColor(BasicToolkit.getColor(R.color.colorPrimaryFirst))
                .setColorized(false)
                .setSmallIcon(R.drawable.ic_playd_raw_orange)

                .setStyle(new NotificationCompat.DecoratedCustomViewStyle());

        if (Build.VERSION.SDK_INT >= 26) { //Build.VERSION_CODES.O

            NotificationChannel notificationChannel;
            if (isHimHer) {
                notificationChannel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH);

                AudioAttributes audioAttributes = new AudioAttributes.Builder()
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .setUsage(AudioAttributes.USAGE_NOTIFICATION_COMMUNICATION_REQUEST)
                        .build();

                notificationChannel.enableVibration(true);
                // Values alternate between waiting and vibrating, in milliseconds: wait 500, then
                // vibrate 500.
                notificationChannel.setVibrationPattern(new long[]{500, 500});
                notificationChannel.setSound(Settings.System.DEFAULT_NOTIFICATION_URI, audioAttributes);
                notificationChannel.setShowBadge(false);
            } else {
                notificationChannel = new NotificationChannel(CHANNEL_ID, "Channel " + CHANNEL_ID, NotificationManager.IMPORTANCE_DEFAULT);
                notificationChannel.setShowBadge(false);
                notificationChannel.enableVibration(false);
                notificationChannel.setVibrationPattern(null);
                notificationChannel.setSound(null, null);
            }

            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Once a channel ID exists, later calls cannot change its sound or vibration or raise
            // its importance, so new alert settings need a new ID.
            notificationManager.createNotificationChannel(notificationChannel);
        } else {
            if (isHimHer) {
                notification.setVibrate(new long[]{500, 500})
                        .setSound(Settings.System.DEFAULT_NOTIFICATION_URI)
                        .setPriority(NotificationCompat.PRIORITY_MAX);
                notification.setOnlyAlertOnce(false);
            } else {
                notification.setSound(null)
                        .setPriority(NotificationCompat.PRIORITY_DEFAULT);
            }
        }

        return notification;
    }

}
