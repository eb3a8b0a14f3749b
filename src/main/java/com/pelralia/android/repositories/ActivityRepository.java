/*
 * Loads activities before or after a timestamp and collapses repeated ones. Each public method
 * hands RetrofitManager.apiCallAsync a function that builds the request from a token, then maps
 * the Optional result: a present response is deduplicated by shortenFollowerList, and an absent
 * one becomes an empty list, so the stream emits a list instead of completing empty.
 */
package com.pelralia.android.repositories;

import com.pelralia.android.managers.RetrofitManager;
import com.pelralia.android.model.Optional;
import com.pelralia.android.model.Response;
import com.pelralia.android.model.activities.Activity;
import com.pelralia.android.model.activities.ActivityType;
import com.pelralia.android.repositories.controller.IActivityController;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;

public class ActivityRepository {

    private RetrofitManager retrofitManager;
    private IActivityController activityController;

    public ActivityRepository(RetrofitManager retrofitManager, IActivityController activityController) {
        this.retrofitManager = retrofitManager;
        this.activityController = activityController;
    }

    public Observable<List<Activity>> getActivitiesBefore(final String timestamp) {

        // The request is built inside this function so apiCallAsync can supply the token;
        // timestamp is final because the anonymous class captures it.
        return retrofitManager.apiCallAsync(new androidx.arch.core.util.Function<String, Call<Response<List<Activity>>>>() {
            @Override
            public Call<Response<List<Activity>>> apply(String token) {
                return activityController.getAllActivitiesBefore(token, timestamp);
            }
        }, true).switchMap(new Function<Optional<Response<List<Activity>>>, ObservableSource<List<Activity>>>() {
            @Override
            public ObservableSource<List<Activity>> apply(Optional<Response<List<Activity>>> responseOptional) throws Exception {
                if (responseOptional.isPresent()) {
                    return Observable.just(shortenFollowerList(responseOptional.getVal().getValue()));
                } else {
                    return Observable.just(new ArrayList<>());
                }
            }
        });
    }

    /**
     * Same flow as getActivitiesBefore; only the controller call differs.
     */
    public Observable<List<Activity>> getActivitiesAfter(final String timestamp) {

        return retrofitManager.apiCallAsync(new androidx.arch.core.util.Function<String, Call<Response<List<Activity>>>>() {
            @Override
            public Call<Response<List<Activity>>> apply(String token) {
                return activityController.getAllActivitiesAfter(token, timestamp);
            }
        }, true).switchMap(new Function<Optional<Response<List<Activity>>>, ObservableSource<List<Activity>>>() {
            @Override
            public ObservableSource<List<Activity>> apply(Optional<Response<List<Activity>>> responseOptional) throws Exception {
                if (responseOptional.isPresent()) {
                    return Observable.just(shortenFollowerList(responseOptional.getVal().getValue()));
                } else {
                    return Observable.just(new ArrayList<>());
                }
            }
        });
    }

    /**
     * Keeps one activity per key: FOLLOW entries are keyed by follower plus activity type, all
     * others by username plus activity type. A later entry with the same key replaces an earlier
     * one, so two FOLLOW activities from the same follower leave only the second.
     */
    private List<Activity> shortenFollowerList(List<Activity> value) {
        Map<String, Activity> shortenedFollowerMap = new HashMap<>();

        for (Activity activity : value) {
            if (activity.getActivityTypeVal() == ActivityType.FOLLOW) {
                shortenedFollowerMap.put(activity.getFollower() + activity.getActivityType(), activity);
            } else {
                shortenedFollowerMap.put(activity.getUsername() + activity.getActivityType(), activity);
            }
        }
        // The list follows HashMap iteration order, not the order the server sent.
        return new ArrayList<>(shortenedFollowerMap.values());
    }
}
