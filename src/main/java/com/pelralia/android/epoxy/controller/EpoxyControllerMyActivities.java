/*
 * Lists new-follower activities, with each row forwarding profile and subscribe clicks together
 * with that follower's username. A trailing spacer asks for the next page when fully visible. The
 * loadingBottom flag is set on that request and cleared in setData, so each delivered page allows
 * one further request.
 */
package com.pelralia.android.epoxy.controller;

import com.airbnb.epoxy.EpoxyModel;
import com.airbnb.epoxy.VisibilityState;
import com.pelralia.android.epoxy.controller.base.LoadingEpoxyController;
import com.pelralia.android.epoxy.models.EpoxyModelActivityFollowingEvent_;
import com.pelralia.android.epoxy.models.EpoxyModelEmptyFeedItem_;
import com.pelralia.android.model.ActivityNewFollower;

import java.util.ArrayList;
import java.util.List;

public class EpoxyControllerMyActivities extends LoadingEpoxyController {

    private List<ActivityNewFollower> data;
    private EventListener eventListener;

    public interface EventListener {
        void onClickSubscribe(String username);
        void onClickProfile(String username);
        void onLoadMoreData();
    }

    public EpoxyControllerMyActivities(EventListener eventListener) {
        this.eventListener = eventListener;
        this.data = new ArrayList<>();
    }

    /**
     * Stores the caller's list reference, requests a rebuild and clears loadingBottom so the
     * spacer can trigger loading again.
     */
    public void setData(List<ActivityNewFollower> data) {
        this.data = data;

        requestModelBuild();
        loadingBottom = false;
    }

    @Override
    protected void buildModels() {
        List<EpoxyModel<?>> models = new ArrayList<>();

        for (ActivityNewFollower activities : data) {
            models.add(new EpoxyModelActivityFollowingEvent_()
                    .id(activities.getId())
                    .activityNewFollower(activities)
                    .clickListenerProfile(v -> eventListener.onClickProfile(activities.getUsername()))
                    .clickListenerSubscribe(v -> eventListener.onClickSubscribe(activities.getUsername()))
            );
        }
        // Always last; onLoadMoreData fires only on a full impression while no request is pending,
        // and setting the flag first prevents duplicates until setData clears it.
        models.add(new EpoxyModelEmptyFeedItem_()
                .id("end_" + Integer.MAX_VALUE)
                .onVisibilityStateChanged((model, view, visibilityState) -> {
                    if (visibilityState == VisibilityState.FULL_IMPRESSION_VISIBLE && !loadingBottom) {
                        loadingBottom = true;
                        eventListener.onLoadMoreData();
                    }
                })
        );
        add(models);
    }
}
