package com.pelralia.android.repositories;

import com.pelralia.android.managers.RetrofitManager;
import com.pelralia.android.model.Optional;
import com.pelralia.android.model.imageedittool.UnsplashResponse;
import com.pelralia.android.repositories.controller.IUnsplashController;
import com.pelralia.android.util.toolkits.BasicToolkit;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

import java.util.Locale;

/**
 * Unsplash photo search for stream covers and country widgets. Unsplash takes its own
 * "Client-ID" authorization instead of the Playd bearer token, so every call is built with it
 * directly.
 */
public class UnsplashRepository {

    private static final String AUTHORIZATION = "Client-ID UNSPLASH_ACCESS_KEY";
    private static final String BACKGROUND_QUERY = "background";
    private static final int BACKGROUND_PAGE_SIZE = 30;

    private RetrofitManager retrofitManager;
    private IUnsplashController unsplashController;

    public UnsplashRepository(RetrofitManager retrofitManager, IUnsplashController unsplashController) {
        this.retrofitManager = retrofitManager;
        this.unsplashController = unsplashController;
    }

    /**
     * Emits the URL of the first landscape photo found for the country's English name. Without a
     * result the bundled country image link is emitted instead. The result is cached, so a widget
     * that binds again does not search again.
     */
    public Observable<String> getCountryImageByCountryCode(String countryCode) {
        String countryName = new Locale("", countryCode).getDisplayCountry(Locale.ENGLISH);

        return retrofitManager.apiCallAsync(unsplashController.searchPhotos(AUTHORIZATION, countryName, 1, 1, null, "landscape"))
                .switchMap(new Function<Optional<UnsplashResponse>, ObservableSource<String>>() {
                    @Override
                    public ObservableSource<String> apply(Optional<UnsplashResponse> response) {
                        if (response.isPresent() && response.getVal().getResults() != null && !response.getVal().getResults().isEmpty()) {
                            return Observable.just(response.getVal().getResults().get(0).getImageUrlRegular());
                        } else {
                            return Observable.just(BasicToolkit.getCountryImageUrl(countryCode));
                        }
                    }
                })
                .cache();
    }

    /**
     * Pages start at 1. A missing response emits an empty page, whose total_pages of 0 ends the
     * paging of the caller.
     */
    public Observable<UnsplashResponse> searchBackgroundImages(int page) {
        return retrofitManager.apiCallAsync(unsplashController.searchPhotos(AUTHORIZATION, BACKGROUND_QUERY, page, BACKGROUND_PAGE_SIZE))
                .switchMap(new Function<Optional<UnsplashResponse>, ObservableSource<UnsplashResponse>>() {
                    @Override
                    public ObservableSource<UnsplashResponse> apply(Optional<UnsplashResponse> response) {
                        if (response.isPresent()) {
                            return Observable.just(response.getVal());
                        } else {
                            return Observable.just(new UnsplashResponse());
                        }
                    }
                });
    }

    /**
     * Unsplash asks to be told whenever one of its photos is used. Fire and forget.
     */
    public void trackPhotoDownload(String photoId) {
        retrofitManager.apiCallAsync(unsplashController.trackPhotoDownload(AUTHORIZATION, photoId)).subscribe();
    }
}
