/*
 * Posts a notification telling the user their loop has expired when the broadcast arrives, holding
 * a partial wake lock while it builds and shows it. Tapping the notification opens ActivityMain
 * with the CATEGORY_OPEN_CREATE_LOOP category and dismisses the notification.
 */
package com.pelralia.android.broadcastreceiver;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import androidx.core.app.NotificationCompat;

import com.pelralia.android.R;
import com.pelralia.android.activities.ActivityMain;
import com.pelralia.android.util.toolkits.BasicToolkit;
import com.pelralia.android.util.toolkits.NotificationToolkit;

public class BroadcastReceiverLoopExpired extends BroadcastReceiver {

    @Override
    public void onReceive( Context context, Intent intent ) {
        try {
            PowerManager powerManager = (PowerManager) context.getSystemService( Context.POWER_SERVICE );
            PowerManager.WakeLock wakelock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, BroadcastReceiverLoopExpired.class.getSimpleName());
            // The 5000 ms timeout lets the lock lapse on its own if an exception skips the release
            // below.
            wakelock.acquire(5000);

            NotificationCompat.Builder builder = NotificationToolkit.build(context, BroadcastReceiverLoopExpired.class.getSimpleName() + "4", true);
            Intent openAppIntent = new Intent(context, ActivityMain.class);
            openAppIntent.addCategory("CATEGORY_OPEN_CREATE_LOOP");
            // Request code 0 with FLAG_UPDATE_CURRENT reuses any matching pending intent, updating
            // it instead of creating another.
            builder.setContentIntent(PendingIntent.getActivity(context, 0, openAppIntent, PendingIntent.FLAG_UPDATE_CURRENT));
            builder.setAutoCancel(true);
            builder.setContentTitle(BasicToolkit.getString(R.string.yourLoopIsExpired));
            builder.setContentText(BasicToolkit.getString(R.string.renewLoopToMakeFollowersHappy));
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // The fixed id 4 means a later expiry notification replaces one still showing rather
            // than stacking beside it.
            notificationManager.notify(4, builder.build());

            wakelock.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
