/*
 * Deletes or shares the user's loop. deleteLoop asks the repository to delete it, then clears the
 * playlist id and start timestamp in the user JSON kept in preferences and reports whether the
 * commit worked. shareLoop builds an Instagram story intent on the executor and posts both of its
 * results to the main thread. The cleared flag and removeCallbacksAndMessages keep posted results
 * from reaching callers after onCleared.
 */
package com.pelralia.android.viewmodels.fragments;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.pelralia.android.application.Playd;
import com.pelralia.android.managers.base.IDateTimeManager;
import com.pelralia.android.model.User;
import com.pelralia.android.repositories.LoopRepository;
import com.pelralia.android.spotify.repositories.SpotifyAnonymusWebApiRepository;
import com.pelralia.android.util.callbacks.SimpleCallback;
import com.pelralia.android.util.json.JacksonFactory;
import com.pelralia.android.util.toolkits.ShareUtil;
import com.pelralia.android.viewmodels.base.BaseAsyncViewModel;

import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

public class ViewModelFragmentMyLoop extends BaseAsyncViewModel {

    // State
    public boolean initialized;
    public boolean isShareActive;
    public boolean suspendedInBackground;
    public boolean isInstagramStoryCalculationActive;

    private Handler mainHandler;
    /**
     * Set in onCleared and checked by every runnable posted to mainHandler before it calls back.
     */
    private volatile boolean cleared;
    private LoopRepository loopRepository;
    private SharedPreferences sharedPreferencesMyUser;
    private SpotifyAnonymusWebApiRepository spotifyAnonymusWebApiRepository;
    private ExecutorService executorService;
    public IDateTimeManager dateTimeManager;

    public ViewModelFragmentMyLoop(Application application) {
        super(application);
        this.loopRepository = Playd.graph().getLoopRepository(application.getApplicationContext());
        this.sharedPreferencesMyUser = Playd.graph().getSharedPreferencesMyUser(application.getApplicationContext());
        this.spotifyAnonymusWebApiRepository = Playd.graph().getSpotifyAnonymusWebApiRepository(application.getApplicationContext());
        this.dateTimeManager = Playd.graph().getDateTimeManager();
        this.executorService = Playd.graph().getExecutorService();
        this.mainHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        cleared = true;
        // Drops posts still queued, which covers callbacks that have not run yet.
        mainHandler.removeCallbacksAndMessages(null);
    }

    public void deleteLoop(SimpleCallback<Boolean> callback) {
        loopRepository.deleteLoop(preferencesUpdate -> {
            // The user is stored as JSON under the key "MyUsername". requireNonNull throws if
            // nothing is stored there.
            User updatedUser = JacksonFactory.fromString(User.class, sharedPreferencesMyUser.getString("MyUsername", null));
            Objects.requireNonNull(updatedUser).setPlaydListId(null);
            updatedUser.setPlaydListStartedTimestamp(null);
            // The callback receives the result of commit, which writes synchronously.
            callback.onResult(sharedPreferencesMyUser.edit().putString("MyUsername", JacksonFactory.fromObject(updatedUser)).commit());
        });
    }

    /**
     * Returns the Future so the caller can cancel the share work.
     */
    public Future<?> shareLoop(SimpleCallback<String> intentSimpleCallback, SimpleCallback<Intent> callback) {
        return executorService.submit(() -> {
            try {
                User me = JacksonFactory.fromString(User.class, sharedPreferencesMyUser.getString("MyUsername", null));
                // Without both a playlist id and a start timestamp it returns early, and neither
                // callback is called.
                if (me.getPlaydListId() == null || me.getPlaydListStartedTimestamp() == null) return;
                // The second value is elapsed time, now minus the parsed start. For example, 1000
                // minus 400 gives 600.
                Intent result = ShareUtil.shareLoopWithInstagramStory(
                        spotifyAnonymusWebApiRepository,
                        me.getPlaydListId(),
                        Playd.now() - dateTimeManager.parseTimestampStringToUnixTimestamp(me.getPlaydListStartedTimestamp()),
                        Playd.myUsername(),
                        intentO -> mainHandler.post(() -> { if (!cleared) intentSimpleCallback.onResult(intentO); }));
                mainHandler.post(() -> { if (!cleared) callback.onResult(result); });
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    @Override
    public int getPromiseSize() {
        return 1;
    }
}
