/*
 * Base for foreground services that play music while the user listens to another user's feed item.
 * onCreate goes foreground at once with the connection notification, whose abort action targets
 * the concrete subclass. It then pulls managers from Playd.graph(), mutes or unmutes the music
 * stream as recording starts or stops, and registers itself with spotifySDKManager for playback
 * and remote events. Bound activities subscribe through addEventListener and are removed by
 * identifier. A logout while nothing is bound ends the session through stopListening, and
 * setStreamFinishedNotification tells a backgrounded user that the stream ended.
 */
package com.pelralia.android.services.foreground.base;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.core.app.NotificationCompat;

import com.pelralia.android.R;
import com.pelralia.android.activities.ActivityMain;
import com.pelralia.android.application.Playd;
import com.pelralia.android.managers.base.IAudioManager;
import com.pelralia.android.managers.base.IBitmapCacheManager;
import com.pelralia.android.model.base.IListener;
import com.pelralia.android.model.feeditems.FeedItem;
import com.pelralia.android.spotify.interactors.SpotifySDKManager;
import com.pelralia.android.spotify.interactors.util.PlaybackEvent;
import com.pelralia.android.spotify.interactors.util.RemoteSdkEvent;
import com.pelralia.android.spotify.model.PlayerStateEvent;
import com.pelralia.android.util.toolkits.BasicToolkit;
import com.pelralia.android.util.toolkits.NotificationToolkit;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;

/**
 * Base ForegroundService for listening to music.
 */
public abstract class ForegroundServiceListen extends BaseBoundForegroundService implements PlaybackEvent, RemoteSdkEvent {

    // Callback to Activities
    public interface Event extends IListener {
        void onListenError(boolean spotifyIsSupportedAndSetUpProperly);
        void onListenNext(FeedItem feedItem);
        void onListenComplete(FeedItem feedItem, boolean finishActivity);
    }

    // Listener
    protected List<Event> eventListener = new ArrayList<>();

    // Main Variables
    private IAudioManager audioManager;
    protected IBitmapCacheManager bitmapCacheManager;
    protected FeedItem currentFeedItem;
    protected Bitmap foreignCircleBitmap;
    /**
     * Runs on the main looper; the recording listener posts its callbacks here, and onDestroy
     * clears anything still queued.
     */
    protected Handler mainHandler;
    protected ExecutorService executorService;

    // Spotify
    protected SpotifySDKManager spotifySDKManager;

    public ForegroundServiceListen() {
        super();
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // 0. Taking foreground
        startForeground(1, buildConnectionNotification(TAG, getClass()));

        // 0.1 Get Managers/Repositories
        spotifySDKManager = Playd.graph().getSpotifySDKManager(getApplicationContext());
        bitmapCacheManager = Playd.graph().getBitmapCacheManager();
        audioManager = Playd.graph().getAudioManager(getApplicationContext());
        executorService = Playd.graph().getExecutorService();

        // 0.2. Set up listeners
        mainHandler = new Handler(Looper.getMainLooper());

        // Recording true mutes STREAM_MUSIC and recording false unmutes it. Both branches call
        // spotifySDKManager.resume afterwards.
        audioManager.registerRecordingListener(mainHandler, isRecording -> {
            if (isRecording) {
                audioManager.mute(AudioManager.STREAM_MUSIC);
                spotifySDKManager.resume();
            } else {
                audioManager.unmute(AudioManager.STREAM_MUSIC);
                spotifySDKManager.resume();
            }
        });

        // 1. Set Listener to Spotify
        spotifySDKManager.addPlaybackEventListener(this);
        spotifySDKManager.addSpotifyRemoteListener(this);
        // Registers by the string TAG rather than by listener object, so the SDK manager sees this
        // service under its runtime simple class name.
        spotifySDKManager.addSpotifyUsingComponentListener(TAG);
    }

    @Override
    public String getIdentifier() {
        // Returns the same TAG string used for notifications and component registration, so each
        // subclass reports its own class name.
        return TAG;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Passing null removes every pending callback and message on mainHandler, so no queued
        // recording callback runs after destroy.
        mainHandler.removeCallbacksAndMessages(null);
        audioManager.unregisterRecordingListener();
    }

    @Override
    public void musicTicked(PlayerStateEvent playerStateEvent) {
        // Do nothing in ticked
    }

    @Override
    public void musicChanged(PlayerStateEvent playerStateEvent) {

    }

    @Override
    public void musicPositionChanged(PlayerStateEvent playerStateEvent) {

    }

    @Override
    public void musicStarted(PlayerStateEvent playerStateEvent) {

    }

    @Override
    public void spotifyLoggedOut() {
        // When a client is bound nothing happens here. Otherwise stopListening(true, false) ends
        // listening, flagging an SDK error without closing the session.
        if (!serviceBound) {
            // No binding - nobody is informed about the error, so stop listening here.
            stopListening(true, false);
        }
    }

    @Override
    public void spotifyTerminated() {

    }

    /**
     * No duplicate check: adding two listeners with the same identifier stores both, and
     * removeEventListener then drops only the first.
     */
    public void addEventListener(Event event) {
        eventListener.add(event);
    }

    /**
     * Matches on getIdentifier(), not object identity, so a different instance with an equal
     * identifier removes the stored one. Only the first match is removed, and if none matches the
     * list is unchanged.
     */
    public void removeEventListener(Event event) {
        int position = -1;
        for (int i = 0; i<eventListener.size(); i++) {
            if (eventListener.get(i).getIdentifier().equals(event.getIdentifier())) {
                position = i;
                break;
            }
        }

        if (position >= 0) {
            eventListener.remove(position);
        }
    }

    public FeedItem getCurrentFeedItem() {
        return currentFeedItem;
    }

    /**
     * Ends the listening session.
     */
    protected abstract void stopListening(boolean spotifyError, boolean closeSession);

    public abstract void handleSpotifyError(boolean connectionError);

    /**
     * Does nothing while the app is in the foreground. Otherwise it requires currentFeedItem to be
     * set, since its username and profile picture are read below.
     */
    protected void setStreamFinishedNotification() {
        if (Playd.isAppInForeground())
            return;

        Intent intent = new Intent(this, ActivityMain.class);

        Bundle bundle = new Bundle();
        // The same category string goes both into the extras and onto the intent, so ActivityMain
        // can recognise it either way.
        bundle.putString("USERNAME", currentFeedItem.getUsername());
        bundle.putString("PROFILE_IMAGE", currentFeedItem.getUserProfilePic());
        bundle.putString("CATEGORY", "CATEGORY_NOT_ACTIVE_ANYMORE_OTHER_STOPPED");
        intent.putExtras(bundle);

        intent.addCategory("CATEGORY_NOT_ACTIVE_ANYMORE_OTHER_STOPPED");
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent, and each call replaces
        // its extras with the current feed item.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        /*
         * 2. Create notification.
         */
        NotificationCompat.Builder builder = NotificationToolkit.build(this, TAG + "2", true);
        builder.setContentTitle(BasicToolkit.getString(R.string.seeYouNextTime));
        // The localized template receives the username. For a username "anna" the user sees that
        // template with "anna" filled in.
        builder.setContentText(String.format(BasicToolkit.getString(R.string.you_do_not_listen_to_x_anymore), currentFeedItem.getUsername()));
        builder.setContentIntent(pendingIntent);

        // Set foreign circle bitmap as large icon
        if (foreignCircleBitmap != null && !foreignCircleBitmap.isRecycled()) {
            // A recycled bitmap can no longer be drawn, so it is only used when present and still
            // valid; otherwise the notification has no large icon.
            builder.setLargeIcon(foreignCircleBitmap);
        }

        Notification notification = builder.build();
        // Id 2 differs from the foreground notification's id 1, so this notification does not
        // replace the ongoing one. Each call does replace the previous id-2 notification.
        androidNotificationManager.notify(2, notification);
    }
}
