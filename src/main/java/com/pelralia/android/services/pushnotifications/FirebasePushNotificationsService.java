/*
 * Receives Firebase Cloud Messaging pushes, turns each into a system notification while the app is
 * in the foreground, and keeps the device's FCM token registered with the backend.
 * onMessageReceived fills the databases, repositories and date-time manager from the Playd graph
 * and builds a PushNotification from the payload's "type". It then reads the type's own fields,
 * starts a refresh of conversations or follow activities, and hands off to showInAppNotification.
 * Token changes arrive through onNewToken or the static updateDeviceToken, and both end in
 * saveToken, which skips a token equal to the one already stored in shared preferences.
 */
package com.pelralia.android.services.pushnotifications;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioAttributes;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.pelralia.android.R;
import com.pelralia.android.activities.ActivityMain;
import com.pelralia.android.application.Playd;
import com.pelralia.android.database.ActivityDatabase;
import com.pelralia.android.database.ConversationDatabase;
import com.pelralia.android.database.MessageDatabase;
import com.pelralia.android.managers.base.IDateTimeManager;
import com.pelralia.android.model.Conversation;
import com.pelralia.android.model.PushNotification;
import com.pelralia.android.model.activities.ActivityType;
import com.pelralia.android.repositories.ActivityRepository;
import com.pelralia.android.repositories.base.IMessageRepository;
import com.pelralia.android.util.callbacks.SimpleCallback;
import com.pelralia.android.util.toolkits.BasicToolkit;

import io.reactivex.functions.Consumer;

import java.util.List;

public class FirebasePushNotificationsService extends FirebaseMessagingService {

    private static final String TAG = FirebasePushNotificationsService.class.getSimpleName();

    /**
     * Cached in onCreate and used for every notify() call, which is always posted to the main
     * thread.
     */
    protected NotificationManager androidNotificationManager;
    /**
     * Channel id read from resources in onCreate; it is both the builder's channel and the id of
     * the channel created on Android O and newer.
     */
    private String notificationChannel;


    /**
     * These stay null until the first message is handled; onMessageReceived loads each from the
     * Playd graph, so the fetch helpers rely on that having happened first.
     */
    private ActivityDatabase activityDatabase;
    private MessageDatabase messageDatabase;
    private ConversationDatabase conversationDatabase;

    private ActivityRepository activityRepository;
    private IMessageRepository messageRepository;

    private IDateTimeManager dateTimeManager;

    /**
     * Bound to the main looper, so the notification is posted on the UI thread whatever thread
     * delivered the push.
     */
    private Handler mainHandler;

    @Override
    public void onCreate() {
        super.onCreate();

        this.notificationChannel = BasicToolkit.getString(R.string.pushNotifications_NotificationChannel);
        this.androidNotificationManager =
                (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        this.mainHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        super.onMessageReceived(message);

        Log.e(TAG, "Firebase Message Received: " + message.toString());

        if (getApplicationContext() == null) {
            Log.e(TAG, "ApplicationContext is null. Abort.");
            return;
        }

        // A push that arrives while Playd reports the app in the background is dropped here,
        // before any dependency loading, refresh or notification.
        if (!Playd.isAppInForeground()) {
            Log.e(TAG, "App is in Background. Abort.");
            return;
        }


        // Check if DataBases are available - if not - load them
        if (this.activityDatabase == null) {
            this.activityDatabase = Playd.graph().getActivityDatabase(getApplicationContext());
        }
        if (this.messageDatabase == null) {
            this.messageDatabase = Playd.graph().getMessageDatabase(getApplicationContext());
        }

        if (this.conversationDatabase == null) {
            this.conversationDatabase = Playd.graph().getConversationDatabase(getApplicationContext());
        }

        // Check if Repositories are available - if not load them
        if (this.messageRepository == null) {
            this.messageRepository = Playd.graph().getMessageRepository(getApplicationContext());
        }
        if (this.activityRepository == null) {
            this.activityRepository = Playd.graph().getActivityRepository(getApplicationContext());
        }


        if (this.dateTimeManager == null) {
            this.dateTimeManager = Playd.graph().getDateTimeManager();
        }


        // show notification
        PushNotification pushNotification = new PushNotification(message.getData().get("type"));
        // The type comes from the data payload key "type"; when PushNotification maps it to no
        // type, nothing is refreshed and nothing is shown.
        if (pushNotification.getType() == null) return;

        // Each case reads its own payload key for the concerned user; only private messages and
        // follow events also refresh the local database, and that refresh is started but not
        // awaited before the notification is built.
        switch (pushNotification.getType()) {
            case PRIVATE_MESSAGE:
                pushNotification.setConversationId(message.getData().get("conversationId"));
                pushNotification.setConcernedUsername(message.getData().get("sender"));
                // The text comes from the notification part of the message, not the data part; a
                // message without one gets an empty string, which leaves the notification without
                // content text.
                pushNotification.setMessageText(message.getNotification() == null ? "" : message.getNotification().getBody());

                fetchLatestConversations();
                break;
            case FOLLOW_EVENT:
                pushNotification.setConcernedUsername(message.getData().get("follower"));

                fetchLatestActivities();
                break;
            case USER_GOES_LIVE:
                pushNotification.setConcernedUsername(message.getData().get("username"));
                break;
        }

        showInAppNotification(pushNotification);
    }

    @Override
    public void onDeletedMessages() {
        super.onDeletedMessages();
    }

    @Override
    public void onMessageSent(String s) {
        super.onMessageSent(s);
    }

    @Override
    public void onSendError(String s, Exception e) {
        super.onSendError(s, e);
    }

    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);

        // Goes through the same de-duplicating save as updateDeviceToken, so a token already
        // stored is not sent again.
        saveToken(s);
    }

    /**
     * Fetches the current FCM token and registers it; if the FirebaseMessaging task fails or
     * yields null, it tries once more through the deprecated FirebaseInstanceId API, and if that
     * also fails the error is only logged. Being static, it needs no service instance.
     */
    public static void updateDeviceToken() {
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(task -> {
            String token;
            // First Try the official way to fetch the token
            if (task.isSuccessful() && task.getResult() != null) {
                token = task.getResult();
                saveToken(token);
            } else {
                Log.e(TAG, "getToken failed", task.getException());

                // Use Deprecated FirebaseInstance as a fallback solution
                FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(__task -> {
                    if (__task.isSuccessful() && __task.getResult() != null) {
                        saveToken(__task.getResult().getToken());
                    } else {
                        Log.e(TAG, "getToken Deprecated Fallback failed", __task.getException());
                    }
                });
            }
        });
    }

    /**
     * Synchronized on the class, so concurrent callers such as onNewToken and the listeners of
     * updateDeviceToken cannot both read the old value and both send the same token. An unchanged
     * token is skipped; a new one is written to preferences first and then sent to the user
     * repository, whose callback only logs the outcome.
     */
    private synchronized static void saveToken(String token) {
        SharedPreferences prefs = Playd.graph().getSharedPreferencesMyData(Playd.context());
        String oldToken = prefs.getString("FirebaseDeviceToken", null);

        if (token.equals(oldToken)) {
            Log.d(TAG, "No Need to update Device Token");
        } else {
            prefs.edit().putString("FirebaseDeviceToken", token).apply();
            Playd.graph().getUserRepository(Playd.context()).updateDeviceToken(token, new SimpleCallback<Void>() {
                @Override
                public void onResult(Void result) {
                    Log.d(TAG, "Updated Device Token");
                }
            });
        }
    }


    /**
     * Pulls follow activities newer than the newest stored FOLLOW activity into the local
     * database. With none stored, it asks for everything before the current time instead. Empty
     * responses leave the database untouched, and failures are only logged.
     */
    private void fetchLatestActivities() {

        // Taken from the graph again on every call, replacing the instance that onMessageReceived
        // cached.
        this.activityRepository = Playd.graph().getActivityRepository(this.getApplication().getApplicationContext().getApplicationContext());


        // Only the latest follow activity is checked
        String latestLocalDate = this.activityDatabase.activityNewFollowerDao().getLatestActivityTimestamp(ActivityType.FOLLOW.toString());

        // Example: an empty table yields null, so the request uses System.currentTimeMillis(),
        // converted by the date-time manager into a timestamp string, as its upper bound.
        if (latestLocalDate == null) {
            this.activityRepository
                    .getActivitiesBefore(this.dateTimeManager.parseUnixTimestampToTimestampString(System.currentTimeMillis()))
                    .subscribe(response -> {
                        if (!response.isEmpty()) {
                            this.activityDatabase.activityNewFollowerDao().insertAll(response);
                        }
                    }, throwable -> Log.e(TAG, "fetchLatestActivities failed", throwable));
        } else {
            this.activityRepository
                    .getActivitiesAfter(latestLocalDate)
                    .subscribe(response -> {
                        if (!response.isEmpty()) {
                            this.activityDatabase.activityNewFollowerDao().insertAll(response);
                        }
                    }, throwable -> Log.e(TAG, "fetchLatestActivities failed", throwable));
        }
    }

    /**
     * Asks the message repository for conversations after the newest last-message date stored
     * locally and inserts any it returns; errors are only logged.
     */
    private void fetchLatestConversations() {
        this.messageRepository = Playd.graph().getMessageRepository(this.getApplication().getApplicationContext());

        String latestLocalDate = this.conversationDatabase.conversationDao().getLatestLastMessageDate();

        this.messageRepository
                .getConversationsAfter(latestLocalDate)
                .subscribe(new Consumer<List<Conversation>>() {
                    @Override
                    public void accept(List<Conversation> response) throws Exception {
                        if (!response.isEmpty()) {
                            conversationDatabase.conversationDao().insertConversations(response);
                        }
                    }
                }, throwable -> Log.e(TAG, "fetchLatestConversations failed", throwable));
    }


    /**
     * Builds and posts the system notification for one push: an Intent to ActivityMain carrying
     * the type and the payload values, plus a title and text chosen by type.
     */
    private void showInAppNotification(PushNotification pushNotification) {

        Intent intentP = new Intent(this, ActivityMain.class);
        // ActivityMain receives the type as its value string, and each case below adds extras
        // under the same keys the payload used.
        intentP.putExtra("type", pushNotification.getType().toValueString());


        String title = "";
        String content = "";
        // Stays -1, with empty title and content, for a type that no case below matches.
        int notificationId = -1;

        switch (pushNotification.getType()) {
            case PRIVATE_MESSAGE:
                // Each type has a fixed id, so posting again with the same id replaces the earlier
                // notification of that type instead of stacking a new one.
                notificationId = 103;
                title = pushNotification.getConcernedUsername();
                content = pushNotification.getMessageText();

                intentP.putExtra("conversationId", pushNotification.getConversationId());
                intentP.putExtra("sender", pushNotification.getConcernedUsername());
                break;
            case FOLLOW_EVENT:
                notificationId = 102;
                // The title is the localized pattern filled with the username; follow
                // notifications get no content text.
                title = String.format(BasicToolkit.getString(R.string.x_is_now_following_you), pushNotification.getConcernedUsername());

                intentP.putExtra("follower", pushNotification.getConcernedUsername());
                break;
            case USER_GOES_LIVE:
                notificationId = 104;
                title = String.format(BasicToolkit.getString(R.string.x_went_live), pushNotification.getConcernedUsername());

                content = BasicToolkit.getString(R.string.click_here_to_listen_along);

                intentP.putExtra("username", pushNotification.getConcernedUsername());

                break;
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, this.notificationChannel);
        builder.setOnlyAlertOnce(false);
        builder.setShowWhen(true);
        builder.setColor(BasicToolkit.getColor(R.color.colorPrimaryFirst));
        builder.setColorized(false);
        builder.setSmallIcon(R.drawable.ic_playd_raw_orange);
        builder.setStyle(new NotificationCompat.DecoratedCustomViewStyle());
        builder.setAutoCancel(true);


        // On Android O and newer the channel decides sound, vibration and importance, so these are
        // set on the channel. Creating a channel whose id already exists keeps its existing sound
        // and vibration, so these values only take effect the first time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(this.notificationChannel, "Channel " + this.notificationChannel, NotificationManager.IMPORTANCE_HIGH);
            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .build();

            channel.enableVibration(true);
            // Off and on durations in ms: wait 500, then vibrate 500.
            channel.setVibrationPattern(new long[]{500, 500});
            channel.setSound(Settings.System.DEFAULT_NOTIFICATION_URI, audioAttributes);
            channel.setShowBadge(false);

            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(channel);
        } else {
            //only vibrate if below Oreo channel will handle the vibrate and sound for us
            builder.setVibrate(new long[]{500, 500});
            builder.setSound(Settings.System.DEFAULT_NOTIFICATION_URI);
            // Maximum priority matches the high importance the channel gets on newer versions.
            builder.setPriority(NotificationCompat.PRIORITY_MAX);
            builder.setOnlyAlertOnce(false);
        }

        // The notification id is the request code, so each type has a PendingIntent of its own:
        // FLAG_UPDATE_CURRENT replaces only the extras of the older notification of that type.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(
                this,
                notificationId,
                intentP,
                PendingIntent.FLAG_UPDATE_CURRENT);

        // The title is only set when non-empty; content is also null-checked because getBody can
        // return null.
        if (!title.isEmpty()) {
            builder.setContentTitle(title);
        }

        if (content != null && !content.isEmpty()) {
            builder.setContentText(content);
        }

        builder.setContentIntent(resultPendingIntent);
        Notification notification = builder.build();


        // Copied into an effectively final local because the lambda cannot capture notificationId,
        // which is reassigned in the switch.
        final int finalNotificationId = notificationId;
        this.mainHandler.post(() -> {
            this.androidNotificationManager.notify(finalNotificationId, notification);
        });
    }
}
