/*
 * Gives bound foreground services a shared base. onCreate fetches the system NotificationManager,
 * and onBind and onUnbind keep serviceBound in step with client bindings.
 * buildConnectionNotification builds a "connecting" notification whose abort action sends a start
 * intent, marked with a stop category, to a given service class. A client that binds receives a
 * LocalBinder whose getService returns this same instance, so the client can call its public
 * methods directly.
 */
package com.pelralia.android.services.foreground.base;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.pelralia.android.R;
import com.pelralia.android.util.toolkits.BasicToolkit;
import com.pelralia.android.util.toolkits.NotificationToolkit;

/**
 * Base for bound foreground services. Provides a connection notification with an abort action
 * and a binder that hands out the service instance.
 */
public abstract class BaseBoundForegroundService extends Service {

    // Managers & local
    protected NotificationManager androidNotificationManager;
    /**
     * Built from the runtime class, so each concrete subclass gets its own simple name rather than
     * this base class name.
     */
    protected final String TAG = this.getClass().getSimpleName();
    protected final int CLOSURE_STATUS_OK = 1;
    protected final int CLOSURE_STATUS_UNUSUAL = 2;
    protected final int CLOSURE_STATUS_KILLED_BY_BACKEND = 3;
    protected boolean serviceBound;
    /**
     * Starts as CLOSURE_STATUS_UNUSUAL (2) until code assigns one of the other two codes.
     */
    protected int closureStatusCode = CLOSURE_STATUS_UNUSUAL;

    // Binders
    private final IBinder mBinder = new LocalBinder();

    public BaseBoundForegroundService() {
        super();
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // 0.1 Get System Services
        androidNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // A single flag, not a count: every bind sets it true, whichever client binds.
        serviceBound = true;
        return mBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // The system calls onUnbind only after all clients have disconnected, so false here means
        // no client remains bound.
        serviceBound = false;
        return super.onUnbind(intent);
    }

    /**
     * abortClass is the service that will receive the stop intent. Request code 0 with
     * FLAG_UPDATE_CURRENT means repeated calls for the same class reuse one PendingIntent.
     */
    protected Notification buildConnectionNotification(String notificationTitle, Class<?> abortClass) {
        Intent intentKillService = new Intent(this, abortClass);

        int flag = PendingIntent.FLAG_UPDATE_CURRENT;

        // Intent matching includes categories, so this stop intent stays distinct from a plain
        // start intent for the same class.
        intentKillService.addCategory("CATEGORY_STOP_SERVICE");

        PendingIntent pendingIntentKillService;
        // From API 26 a service started from the background must be started as a foreground
        // service, so the abort action uses getForegroundService there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            pendingIntentKillService = PendingIntent.getForegroundService(this, 0, intentKillService, flag);
        } else {
            pendingIntentKillService = PendingIntent.getService(this, 0, intentKillService, flag);
        }

        NotificationCompat.Builder builder = NotificationToolkit.build(this, notificationTitle, false);
        builder.setContentText(BasicToolkit.getString(R.string.connecting));
        builder.addAction(new NotificationCompat.Action(R.mipmap.ic_trash_can_outline_white_36dp, BasicToolkit.getString(R.string.abort), pendingIntentKillService));

        return builder.build();
    }

    /**
     * Returns Binder to bound Service. Client can get Service via this instance. Return Instance of
     * Service in Method directly so Client can access all public methods of this Service.
     */
    public class LocalBinder extends Binder {
        public BaseBoundForegroundService getService() {
            // Returns the outer service object itself, so every bound client shares this instance.
            return BaseBoundForegroundService.this;
        }
    }
}
