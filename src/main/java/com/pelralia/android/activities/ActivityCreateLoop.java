/*
 * Lets the user pick a playlist for a loop from an Epoxy list fed by the view model's playlistData
 * stream, showing either their own playlists or search results. Typing in the search field
 * switches the view model between searching and paging own playlists, while the list controller
 * calls back here to load more pages or report a selection. A selection goes to the view model
 * behind a loading overlay, after a confirm dialog when a loop is already active. On success the
 * loop-expiry alarm is set 25 hours ahead and the activity closes. The stream subscription is
 * disposed in onStop and onDestroy and restored in onStart.
 */
package com.pelralia.android.activities;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.asynclayoutinflater.view.AsyncLayoutInflater;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.pelralia.android.R;
import com.pelralia.android.broadcastreceiver.BroadcastReceiverLoopExpired;
import com.pelralia.android.customviews.KeyboardHidingRecyclerView;
import com.pelralia.android.dialogfragments.DialogFragmentChoice;
import com.pelralia.android.epoxy.controller.EpoxyControllerCreateLoop;
import com.pelralia.android.spotify.model.SpotifyPlaylist;
import com.pelralia.android.viewmodels.activities.ViewModelActivityCreateMyLoop;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class ActivityCreateLoop extends AppCompatActivity implements EpoxyControllerCreateLoop.EventListener {

    /*
    Variables
    ==================================================================================================================
     */

    private final String TAG = ActivityCreateLoop.class.getSimpleName();

    /**
     * Root content view of the window; the loading overlay is added to and removed from it.
     */
    protected ViewGroup container;
    private LinearLayoutManager layoutManagerPlaylists;
    private View loadingScreen;
    /**
     * Created in initUI before observeListData subscribes, so emissions and the text watcher find
     * it non-null.
     */
    private EpoxyControllerCreateLoop epoxyControllerCreateLoop;

    // ViewModel
    private ViewModelActivityCreateMyLoop viewModel;

    // RxJava2
    private Disposable disposableListData;

    // Multithreading
    private HandlerThread handlerThread;

    // UI
    private ImageView back;
    private KeyboardHidingRecyclerView epoxyPlaylistResults;
    private EditText searchEditText;


    /*
    Lifecycle
    ==================================================================================================================
     */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_createloop);

        container = findViewById(android.R.id.content);
        // ViewModelProvider returns the same view model across configuration changes, yet init
        // gets the launch extras every time onCreate runs.
        viewModel = new ViewModelProvider(this).get(ViewModelActivityCreateMyLoop.class);
        viewModel.init(getIntent().getExtras());

        initUI();
        // Must follow initUI, because each emission is handed to the list controller that initUI
        // creates.
        observeListData();
    }

    @Override
    public void onStart() {
        super.onStart();

        // resubscribe only if the subscription was disposed in onStop
        if (disposableListData != null && disposableListData.isDisposed()) {
            observeListData();
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        if (disposableListData != null) {
            // Disposing here stops list updates while the screen is not visible; onStart then sees
            // isDisposed and subscribes again.
            disposableListData.dispose();
        }
    }

    @Override
    public void onBackPressed() {
        // Back first scrolls the list to the top; the activity closes only when the first fully
        // visible item is already at position 0 or no item is fully visible.
        if (!scrollListToTop()) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (disposableListData != null) {
            // Disposing an already disposed subscription does nothing, so repeating onStop's call
            // here is harmless.
            disposableListData.dispose();
        }

        // Does nothing if startHandlerThread never ran, since handlerThread then stays null.
        stopHandlerThread();
    }


    /*
    Listeners
    ==================================================================================================================
     */

    @Override
    public void onSelectPlaylist(SpotifyPlaylist spotifyPlaylist) {
        // Wrapped in a Runnable so the same steps run either directly or from the dialog callback.
        Runnable callFragmentWorkflow = () -> {
            showLoadingScreen();
            viewModel.onPlaylistSelected(spotifyPlaylist, successful -> {
                // The pending alarm is cancelled whether or not the selection succeeded; only
                // success sets a fresh one, so after a failure none is pending.
                cancelLoopExpiredReminderJob();
                if (successful) {
                    startLoopExpiredReminderJob();
                    finish();
                    // No enter animation for the screen below, and a scale-down toward the
                    // top-right corner as this one leaves.
                    overridePendingTransition(0, R.anim.scale_down_to_right_top_corner);
                } else {
                    hideLoadingScreen();
                }
            });
        };

        if (viewModel.isMyLoopActive()) { // have user confirm swapping
            DialogFragmentChoice frag = DialogFragmentChoice.newInstance(DialogFragmentChoice.Role.OVERRIDE_LOOP);
            frag.setCallback(
                    (confirmed, newsletterSelected) -> {
                        // Only the confirmed flag matters here; the newsletter flag from the
                        // dialog is ignored.
                        if (confirmed) callFragmentWorkflow.run();
                    }
            );
            // The fragment is tagged with its class name.
            frag.show(getSupportFragmentManager(), frag.getClass().getName());
        } else { // launch
            callFragmentWorkflow.run();
        }
    }

    @Override
    public void onLoadMoreSearchResults() {
        viewModel.loadNextSearchPage();
    }

    @Override
    public void onLoadMoreOwnPlaylists() {
        // The same call as the empty-search reset in the text watcher, but with false as the first
        // argument, where that reset passes true.
        viewModel.fetchNextPlaylistPage(false, true);
    }


    /*
    Initialization
    ==================================================================================================================
     */

    private void initUI() {
        // Back
        back = findViewById(R.id.back);
        back.setOnClickListener(view -> finish());

        // Content
        epoxyPlaylistResults = findViewById(R.id.epoxyPlaylistResults);
        searchEditText = findViewById(R.id.searchEditText);
        // The watcher is registered before initEpoxyList creates the controller it calls; this
        // works because it only fires on later text changes.
        observeEditTextInput();
        initEpoxyList();
    }

    private void observeEditTextInput() {
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Each change that leaves text starts a new search; emptying the field clears the
                // controller's search substring and reloads own playlists.
                if (charSequence.length() > 0) {
                    epoxyControllerCreateLoop.onSearchNewItem(charSequence.toString());
                    viewModel.doSearch(charSequence.toString()); // filter results
                } else {
                    epoxyControllerCreateLoop.setCurrentSearchSubstring(null);
                    viewModel.fetchNextPlaylistPage(true, true); // reset
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {}
        });
    }

    private void initEpoxyList() {
        epoxyPlaylistResults.setHasFixedSize(true);
        // Keeps up to 50 off-screen item views cached so scrolling back to them skips rebinding.
        epoxyPlaylistResults.setItemViewCacheSize(50);
        epoxyPlaylistResults.setDrawingCacheEnabled(true);
        epoxyPlaylistResults.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        epoxyControllerCreateLoop = new EpoxyControllerCreateLoop(this);
        // Epoxy drops models whose ids repeat, so a playlist listed twice in the data shows once.
        epoxyControllerCreateLoop.setFilterDuplicates(true);
        epoxyPlaylistResults.setControllerAndBuildModels(epoxyControllerCreateLoop);
        layoutManagerPlaylists = new LinearLayoutManager(this);
        // Child views go back to the shared recycled pool when the list detaches from the window.
        layoutManagerPlaylists.setRecycleChildrenOnDetach(true);
        epoxyPlaylistResults.setLayoutManager(layoutManagerPlaylists);
    }


    /*
    Core Logic
    ==================================================================================================================
     */

    private void observeListData() {
        // Work is subscribed on the io scheduler and results are delivered on the main thread,
        // where the list controller is updated.
        disposableListData = viewModel.playlistData
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Consumer<List<SpotifyPlaylist>>() {
                @Override
                public void accept(List<SpotifyPlaylist> spotifyPlaylists) {
                    epoxyControllerCreateLoop.setData(spotifyPlaylists);
                }
            });
    }

    private boolean scrollListToTop() {
        // findFirstCompletelyVisibleItemPosition returns -1 when no item is fully visible, which
        // also falls to the false branch.
        if (layoutManagerPlaylists != null && layoutManagerPlaylists.findFirstCompletelyVisibleItemPosition() > 0) {
            epoxyPlaylistResults.stopScroll();
            layoutManagerPlaylists.scrollToPosition(0);
            return true;
        } else {
            return false;
        }
    }

    private Handler startHandlerThread() {
        // The thread name joins the class tag and the creation time in milliseconds.
        handlerThread = new HandlerThread(TAG + System.currentTimeMillis());
        handlerThread.start();
        return new Handler(handlerThread.getLooper());
    }

    private void stopHandlerThread() {
        if (handlerThread != null) {
            handlerThread.quitSafely();
        }
    }

    private void showLoadingScreen() {
        AsyncLayoutInflater asyncLayoutInflater = new AsyncLayoutInflater(this);
        // The overlay layout is inflated off the main thread; AsyncLayoutInflater calls back on
        // the main thread, where it is attached to the content root.
        asyncLayoutInflater.inflate(R.layout.include_loadingscreen_darktransparent, container,
                (view, resId, parent) ->
                        ((Runnable) () -> {
                            if (container != null) {
                                // loadingScreen keeps the last attached overlay so
                                // hideLoadingScreen can remove it.
                                loadingScreen = view;
                                container.addView(loadingScreen);
                            }
                        }).run()
        );
    }

    private void hideLoadingScreen() {
        ((Runnable) () -> {
            // Does nothing if no overlay is held; clearing the field lets a later show attach a
            // fresh one.
            if (container != null && loadingScreen != null) {
                container.removeView(loadingScreen);
                loadingScreen = null;
            }
        }).run();
    }

    private void startLoopExpiredReminderJob() {
        AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        Intent i = new Intent(this, BroadcastReceiverLoopExpired.class);
        // Both alarm methods build the same receiver intent with request code 0, so the
        // PendingIntent here matches the one cancelLoopExpiredReminderJob cancels.
        PendingIntent pi = PendingIntent.getBroadcast(this, 0, i, 0);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // On Android 6.0 (API 23) and later, setExactAndAllowWhileIdle lets the alarm fire in
            // Doze; RTC uses wall-clock time and does not wake the device.
            am.setExactAndAllowWhileIdle(AlarmManager.RTC, System.currentTimeMillis() + TimeUnit.HOURS.toMillis(25), pi);
        } else {
            am.setExact(AlarmManager.RTC, System.currentTimeMillis() + TimeUnit.HOURS.toMillis(25), pi);
        }
        Log.d(TAG, "Loop-Expired Alarm set.");
    }

    private void cancelLoopExpiredReminderJob() {
        AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        Intent i = new Intent(this, BroadcastReceiverLoopExpired.class);
        PendingIntent pi = PendingIntent.getBroadcast(this, 0, i, 0);
        // cancel does nothing if no matching alarm is pending.
        am.cancel(pi);
        Log.d(TAG, "Loop-Expired Alarm canceled.");
    }

}
