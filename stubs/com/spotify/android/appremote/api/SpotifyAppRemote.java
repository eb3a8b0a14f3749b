// Stand-in for the Spotify App Remote SDK (not served by any registry): the connection to the Spotify app. connect()
// answers on the main thread: onConnected with a remote to the one player of this process when the package
// manager knows the Spotify app (com.spotify.music), as SpotifyHelper.isSpotifyInstalled asks it, onFailure
// otherwise, a second later, as the search for the app takes time (a caller that reconnects on failure does not spin). After disconnect() the remote's calls fail with SpotifyDisconnectedException and its
// subscriptions stop.
package com.spotify.android.appremote.api;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.spotify.android.appremote.api.error.SpotifyDisconnectedException;
import com.spotify.protocol.client.CallResult;
import com.spotify.protocol.client.Result;
import com.spotify.protocol.client.Subscription;
import com.spotify.protocol.error.SpotifyAppRemoteException;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

public class SpotifyAppRemote {

    private static final String SPOTIFY_PACKAGE = "com.spotify.music";

    private final PlayerApi playerApi;
    private final UserApi userApi;
    private final ImagesApi imagesApi;
    private final List<Subscription<?>> subscriptions = new CopyOnWriteArrayList<>();
    private volatile boolean connected = true;

    private SpotifyAppRemote(SpotifyAppPlayer player) {
        this.playerApi = new PlayerApi(this, player);
        this.userApi = new UserApi(this, player);
        this.imagesApi = new ImagesApi(this);
    }

    public static void connect(Context context, ConnectionParams connectionParams, Connector.ConnectionListener listener) {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        boolean installed;
        try {
            context.getPackageManager().getPackageInfo(SPOTIFY_PACKAGE, 0);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        if (installed) {
            final SpotifyAppRemote remote = new SpotifyAppRemote(SpotifyAppPlayer.get());
            mainHandler.post(() -> listener.onConnected(remote));
        } else {
            mainHandler.postDelayed(() -> listener.onFailure(new SpotifyAppRemoteException("The Spotify app is not installed.", null)), 1000);
        }
    }

    public static void disconnect(SpotifyAppRemote remote) {
        if (remote == null) return;
        remote.connected = false;
        for (Subscription<?> subscription : remote.subscriptions) subscription.cancel();
        remote.subscriptions.clear();
    }

    public boolean isConnected() {
        return connected;
    }

    public PlayerApi getPlayerApi() {
        return playerApi;
    }

    public UserApi getUserApi() {
        return userApi;
    }

    public ImagesApi getImagesApi() {
        return imagesApi;
    }

    @Override
    public String toString() {
        return "SpotifyAppRemote{connected=" + connected + "}";
    }

    // ====================================================================================
    // Used by the APIs of this remote

    /**
     * Runs the call on the player while connected; the answer is the call's value or its error.
     */
    <T> CallResult<T> call(Callable<T> action) {
        if (!connected) return new CallResult<>(Result.failure(disconnected()));
        try {
            return new CallResult<>(Result.success(action.call()));
        } catch (Exception e) {
            return new CallResult<>(Result.failure(e));
        }
    }

    <T> Subscription<T> subscribe(Callable<Subscription<T>> source) {
        if (!connected) {
            final Subscription<T> failed = new Subscription<>(null);
            failed.fail(disconnected());
            return failed;
        }
        try {
            final Subscription<T> subscription = source.call();
            subscriptions.add(subscription);
            return subscription;
        } catch (Exception e) {
            final Subscription<T> failed = new Subscription<>(null);
            failed.fail(e);
            return failed;
        }
    }

    private static SpotifyDisconnectedException disconnected() {
        return new SpotifyDisconnectedException("The remote is disconnected from the Spotify app.", null);
    }
}
