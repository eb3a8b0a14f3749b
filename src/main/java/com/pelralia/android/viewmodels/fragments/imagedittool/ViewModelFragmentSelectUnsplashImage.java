/*
 * Loads Unsplash background images page by page and exposes the growing list. Each loadData call
 * requests currentPage from the repository, then advances the page counter, records the total page
 * count and appends the results to the list held by a BehaviorSubject. The BehaviorSubject replays
 * the latest list to each new observer.
 */
package com.pelralia.android.viewmodels.fragments.imagedittool;

import android.app.Application;

import androidx.annotation.NonNull;

import com.pelralia.android.application.Playd;
import com.pelralia.android.model.imageedittool.UnsplashImage;
import com.pelralia.android.repositories.UnsplashRepository;
import com.pelralia.android.viewmodels.base.BaseViewModel;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.BehaviorSubject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;

public class ViewModelFragmentSelectUnsplashImage extends BaseViewModel {

    private ExecutorService executorService;
    private UnsplashRepository unsplashRepository;
    private BehaviorSubject<List<UnsplashImage>> currentList;

    private int currentPage;
    private int pageTotalSize;

    public ViewModelFragmentSelectUnsplashImage(@NonNull Application application) {
        super(application);
        // -1 marks the total page count as unknown until the first response arrives.
        pageTotalSize = -1;
        currentPage = 1;
        executorService = Playd.graph().getExecutorService();
        unsplashRepository = Playd.graph().getUnsplashRepository(application.getApplicationContext());
        currentList = BehaviorSubject.create();


    }

    @Override
    protected void onCleared() {
        super.onCleared();
        currentList.onComplete();
    }

    public void init() {
        executorService.submit(this::loadData);
    }

    /**
     * Does nothing until the first page has been emitted, and loads only while the total page
     * count exceeds currentPage. After the first page currentPage is 2, so with 3 total pages the
     * second page is requested.
     */
    public void loadMoreImages() {
        executorService.submit(() -> {
            if (currentList.getValue() != null && pageTotalSize > currentPage) {
                loadData();
            }
        });
    }


    private void loadData() {
        unsplashRepository.searchBackgroundImages(currentPage).subscribe(unsplashResponse -> {
            currentPage++;
            pageTotalSize = unsplashResponse.getTotal_pages();
            List<UnsplashImage> trialGroupList;
            // The first response starts a new list; later responses add onto the list already held
            // and emit that same list again.
            if(currentList.getValue() == null){
                trialGroupList = new ArrayList<>();
            } else {
                trialGroupList = currentList.getValue();
            }
            trialGroupList.addAll(unsplashResponse.getResults());

            currentList.onNext(trialGroupList);
        });
    }

    public Observable<List<UnsplashImage>> observeImages(){
        return currentList
                .subscribeOn(Schedulers.io())
                .doOnError(Throwable::printStackTrace);
    }

}
