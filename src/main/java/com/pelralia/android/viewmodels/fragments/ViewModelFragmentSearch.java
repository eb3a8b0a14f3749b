/*
 * Backs a user search screen with two streams. One is a small recent list of picked users, stored
 * as a JSON username list in shared preferences under "LastSearchResults". The other is the paged
 * result of a text search. doSearch resets paging and pushes the text into a 500 ms debounced
 * subject, whose handler loads the first page. loadMoreSearchResults appends the following pages.
 * A generation counter and an atomic flag ensure that a reply to an older search, or a second
 * load-more started while one is pending, does not change the list. Recent-list edits run on the
 * executor and update both the subject and the stored preference.
 */
package com.pelralia.android.viewmodels.fragments;

import android.app.Application;
import android.content.SharedPreferences;

import com.pelralia.android.application.Playd;
import com.pelralia.android.model.UserOverview;
import com.pelralia.android.repositories.base.IUserRepository;
import com.pelralia.android.util.FixedSizeNonDuplicateArrayList;
import com.pelralia.android.util.json.JacksonFactory;
import com.pelralia.android.viewmodels.base.BaseViewModel;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class ViewModelFragmentSearch extends BaseViewModel {

    /**
     * Capacity passed to FixedSizeNonDuplicateArrayList for the recent list.
     */
    private final int LAST_SEARCH_RESULTS_LIMIT = 3;

    private IUserRepository userRepository;
    private SharedPreferences sharedPreferencesMyData;
    private ExecutorService executorService;

    private BehaviorSubject<FixedSizeNonDuplicateArrayList<UserOverview>> lastSearchResults;
    private BehaviorSubject<List<UserOverview>> currentSearchResults;

    private PublishSubject<String> searchInput;

    /**
     * Paging state shared by the debounced handler and loadMoreSearchResults. pageTotalSize stays
     * -1 until the first reply arrives.
     */
    private String currentSubstring = "";
    private int currentPage = 0;
    private long pageTotalSize = -1;

    /**
     * Bumped by each doSearch. A load-more reply that captured an older value is dropped.
     */
    private volatile int searchGeneration = 0;
    /**
     * True while a load-more request is outstanding. It is reset by its reply and by doSearch.
     */
    private final AtomicBoolean loadingMore = new AtomicBoolean(false);

    public ViewModelFragmentSearch(Application application) {
        super(application);

        userRepository = Playd.graph().getUserRepository(application.getApplicationContext());
        sharedPreferencesMyData = Playd.graph().getSharedPreferencesMyData(application.getApplicationContext());
        executorService = Playd.graph().getExecutorService();

        lastSearchResults = BehaviorSubject.create();
        currentSearchResults = BehaviorSubject.create();

        searchInput = PublishSubject.create();
        // Subscribes before any input arrives. The subscription lasts until searchInput completes.
        handleSearchInputs();
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        lastSearchResults.onComplete();
        currentSearchResults.onComplete();
        // Completing searchInput ends the debounce subscription. doSearch rebuilds it if called
        // afterwards.
        searchInput.onComplete();
    }

    public void init() {
        executorService.submit(() -> {
            List<String> usernames = JacksonFactory.fromListString(String.class, sharedPreferencesMyData.getString("LastSearchResults", null));
            // Stored usernames are resolved to overviews by the repository. The result is then
            // published from the executor.
            userRepository.getUserOverviewsByUsernames(usernames, overviews -> {
                executorService.submit(() -> {
                    lastSearchResults.onNext(new FixedSizeNonDuplicateArrayList<>(LAST_SEARCH_RESULTS_LIMIT, overviews));
                });
            });
        });
    }

    public void deleteSearchResult(String username) {
        executorService.submit(() -> {
            // Rewrites the stored list without every entry equal to the username, so duplicates
            // are removed too.
            List<String> oldUsernames = JacksonFactory.fromListString(String.class, sharedPreferencesMyData.getString("LastSearchResults", null));
            List<String> newUsernames = new ArrayList<>();
            for(String oldUsername : oldUsernames) {
                if (!oldUsername.equals(username)) {
                    newUsernames.add(oldUsername);
                }
            }
            SharedPreferences.Editor editor = sharedPreferencesMyData.edit();
            editor.putString("LastSearchResults", JacksonFactory.fromObject(newUsernames)).apply();

            FixedSizeNonDuplicateArrayList<UserOverview> oldOverviews = lastSearchResults.getValue();
            // Removes an overview built from the username alone, then re-emits the same list
            // instance.
            oldOverviews.remove(new UserOverview(username));
            lastSearchResults.onNext(oldOverviews);
        });
    }

    public void doSearch(String substring) {
        // A new search restarts at page 0. Bumping the generation and clearing the flag voids any
        // load-more still pending.
        this.currentPage = 0;
        this.currentSubstring = substring;
        this.searchGeneration++;
        this.loadingMore.set(false);

        // True after onCleared. A fresh subject and a new subscription keep doSearch working.
        if (this.searchInput.hasComplete()) {
            this.searchInput = PublishSubject.create();
            handleSearchInputs();
        }

        searchInput.onNext(this.currentSubstring);
    }

    private void handleSearchInputs() {
        searchInput.subscribeOn(Schedulers.computation())
                .debounce(500, TimeUnit.MILLISECONDS)
                .subscribe(substring -> {
                    // Reads the fields, not the emitted value. Because debounce emits the last
                    // text and doSearch sets the fields first, the two match. The reply replaces
                    // the list and moves to page 1.
                    userRepository.searchUsers(this.currentSubstring, this.currentPage, response -> {
                        this.currentPage++;
                        this.pageTotalSize = response.getTotalSize();
                        this.currentSearchResults.onNext(response.getContent());
                    });
                });
    }

    public void loadMoreSearchResults() {
        executorService.submit(() -> {
            // Stops when no first page has arrived or everything is shown. With a total of 45 and
            // 40 shown it loads; with 45 shown it stops.
            if (this.currentSearchResults.getValue() == null || this.pageTotalSize <= this.currentSearchResults.getValue().size()) {
                return;
            }
            if (!this.loadingMore.compareAndSet(false, true)) {
                return;
            }
            final int generation = this.searchGeneration;
            userRepository.searchUsers(this.currentSubstring, this.currentPage, response -> {
                if (generation != this.searchGeneration) {
                    return;
                }
                this.currentPage++;
                this.pageTotalSize = response.getTotalSize();

                // A new list is built, so the previously emitted list is not changed.
                List<UserOverview> newList = new ArrayList<>(this.currentSearchResults.getValue());
                newList.addAll(response.getContent());
                this.currentSearchResults.onNext(newList);
                this.loadingMore.set(false);
            });
        });
    }

    public void onNewSearchResult(UserOverview overview) {
        executorService.submit(() -> {
            FixedSizeNonDuplicateArrayList<UserOverview> tmp = lastSearchResults.getValue();
            // The newest pick goes to the front, under the add rules of
            // FixedSizeNonDuplicateArrayList. The stored usernames are then rewritten in the
            // list's order.
            tmp.add(0 , overview);
            lastSearchResults.onNext(tmp);

            List<String> usernames = new ArrayList<>();
            for(UserOverview overviewInList : tmp) {
                usernames.add(overviewInList.getUsername());
            }

            SharedPreferences.Editor editor = sharedPreferencesMyData.edit();
            editor.putString("LastSearchResults", JacksonFactory.fromObject(usernames)).apply();
        });
    }

    public Observable<List<UserOverview>> observeLastSearchResults() {
        return lastSearchResults.subscribeOn(Schedulers.computation())
                .doOnError(throwable -> throwable.printStackTrace())
                .switchMap(new Function<FixedSizeNonDuplicateArrayList<UserOverview>, ObservableSource<List<UserOverview>>>() {
                    @Override
                    public ObservableSource<List<UserOverview>> apply(FixedSizeNonDuplicateArrayList<UserOverview> userOverviews) throws Exception {
                        // Each emission is copied into a plain ArrayList. Subscribers therefore
                        // never hold the list that onNewSearchResult and deleteSearchResult change
                        // in place.
                        return Observable.just(new ArrayList<>(userOverviews));
                    }
                })
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<List<UserOverview>> observeCurrentSearchResults() {
        // Search pages are delivered on the main thread. The latest page list is replayed to new
        // subscribers.
        return currentSearchResults.subscribeOn(Schedulers.computation())
                .doOnError(throwable -> throwable.printStackTrace())
                .observeOn(AndroidSchedulers.mainThread());
    }
}
