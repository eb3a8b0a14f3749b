/*
 * Holds the current stream name and the list of names offered for picking. init publishes the
 * stored name, or a default string resource, and returns it at once; then, on the executor, it
 * loads the past names from shared preferences and emits them followed by seven fixed default
 * names. Choosing a name stores it, emits it and asks the stream repository to change the stream
 * at the current location. onNewEntryCreated also adds the new name to the front of the stored
 * history, saves it and emits a rebuilt list.
 */
package com.pelralia.android.viewmodels.fragments;

import android.app.Application;
import android.content.SharedPreferences;

import com.pelralia.android.R;
import com.pelralia.android.application.Playd;
import com.pelralia.android.managers.LocationManager;
import com.pelralia.android.repositories.base.IStreamRepository;
import com.pelralia.android.util.FixedSizeNonDuplicateArrayList;
import com.pelralia.android.util.callbacks.SimpleCallback;
import com.pelralia.android.util.json.JacksonFactory;
import com.pelralia.android.util.toolkits.BasicToolkit;
import com.pelralia.android.viewmodels.base.BaseAsyncViewModel;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.BehaviorSubject;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ExecutorService;

public class ViewModelFragmentEditStreamName extends BaseAsyncViewModel {

    private SharedPreferences sharedPreferencesMyData;
    private IStreamRepository streamRepository;
    private LocationManager locationManager;
    private BehaviorSubject<String> currentStreamName;
    private BehaviorSubject<List<String>> currentList;
    /**
     * The limit of 4 given to every FixedSizeNonDuplicateArrayList that the past-name history is
     * built in.
     */
    private final int MAX_PAST_STREAM_NAMES = 4;
    private ExecutorService executorService;

    public ViewModelFragmentEditStreamName(Application application) {
        super(application);
        executorService = Playd.graph().getExecutorService();
        streamRepository = Playd.graph().getStreamRepository(application.getApplicationContext());
        locationManager = Playd.graph().getLocationManager(application.getApplicationContext());
        sharedPreferencesMyData = Playd.graph().getSharedPreferencesMyData(application.getApplicationContext());

        currentStreamName = BehaviorSubject.create();
        currentList = BehaviorSubject.create();
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        currentStreamName.onComplete();
        currentList.onComplete();
    }

    public String init() {
        String lastSpotName = Objects.requireNonNull(sharedPreferencesMyData.getString("MySpotName", BasicToolkit.getString(R.string.default_spotname)));
        currentStreamName.onNext(lastSpotName);
        // The history is read off the calling thread, so the suggestion list reaches observers
        // later than the name does.
        executorService.submit(() -> {
            FixedSizeNonDuplicateArrayList<String> lastStreamNames = new FixedSizeNonDuplicateArrayList<>(MAX_PAST_STREAM_NAMES, JacksonFactory.fromListString(String.class, sharedPreferencesMyData.getString("MyPastSpotNames", null)));
            currentList.onNext(createList(lastStreamNames));
        });
        return lastSpotName;
    }

    private List<String> createList(FixedSizeNonDuplicateArrayList<String> pastStreamNames) {
        // Copying keeps the defaults out of the history object: past names come first, then the
        // seven defaults, so two past names give a list of nine entries.
        List<String> streamNames = new ArrayList<>(pastStreamNames);
        streamNames.add(BasicToolkit.getString(R.string.defaultStreamName_justChatting));
        streamNames.add(BasicToolkit.getString(R.string.defaultStreamName_listenTogether));
        streamNames.add(BasicToolkit.getString(R.string.defaultStreamName_preParty));
        streamNames.add(BasicToolkit.getString(R.string.defaultStreamName_feelGood));
        streamNames.add(BasicToolkit.getString(R.string.defaultStreamName_headBangers));
        streamNames.add(BasicToolkit.getString(R.string.defaultStreamName_chilledTunes));
        streamNames.add(BasicToolkit.getString(R.string.defaultStreamName_lowKey));
        return streamNames;
    }

    public boolean onStreamNameSelected(String streamName, SimpleCallback<Void> callback) {
        // Choosing the current name again does nothing and returns false; equals is called on
        // streamName, so it must not be null.
        if (streamName.equals(currentStreamName.getValue())) {
            return false;
        }
        currentStreamName.onNext(streamName);
        // apply saves the name asynchronously, so the emitted value is already current before the
        // write finishes.
        sharedPreferencesMyData.edit().putString("MySpotName", streamName).apply();
        streamRepository.changeStream(streamName, locationManager.getCurrentGeolocation(), result -> {
            // callback may be null because onNewEntryCreated passes null and calls its own
            // callback instead.
            if (callback != null) callback.onResult(null);
        });
        return true;
    }

    /**
     * The history is updated and callback is called only when the name differs from the current
     * one; otherwise callback is never called, and here it must not be null.
     */
    public void onNewEntryCreated(String streamName, SimpleCallback<Void> callback) {
        executorService.submit(() -> {
            if (onStreamNameSelected(streamName, null)) {
                FixedSizeNonDuplicateArrayList<String> lastStreamNames = new FixedSizeNonDuplicateArrayList<>(MAX_PAST_STREAM_NAMES, JacksonFactory.fromListString(String.class, sharedPreferencesMyData.getString("MyPastSpotNames", null)));
                // The new name is inserted at index 0, so the newest entry comes first in the
                // saved history and in the emitted list.
                lastStreamNames.addWithResult(0, streamName);
                sharedPreferencesMyData.edit().putString("MyPastSpotNames", JacksonFactory.fromObject(lastStreamNames)).apply();
                currentList.onNext(createList(lastStreamNames));
                // Runs on the executor thread and does not wait for the changeStream result.
                callback.onResult(null);
            }
        });
    }

    /**
     * Returns an empty string while no name has been emitted yet.
     */
    public String getCurrentStreamNameVal() {
        String value = currentStreamName.getValue();
        if (value == null) {
            return "";
        }
        return value;
    }

    /**
     * There is no observeOn, so values arrive on the thread that emitted them: the caller's thread
     * for names, the executor for lists.
     */
    public Observable<String> observeCurrentStreamName() {
        return currentStreamName
                .subscribeOn(Schedulers.computation())
                .doOnError(Throwable::printStackTrace);
    }

    public Observable<List<String>> observeCurrentStreamNameList() {
        return currentList
                .subscribeOn(Schedulers.computation())
                .doOnError(Throwable::printStackTrace);
    }

    @Override
    public int getPromiseSize() {
        return 1;
    }
}
