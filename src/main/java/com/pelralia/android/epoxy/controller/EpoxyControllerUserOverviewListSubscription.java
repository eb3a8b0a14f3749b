/*
 * Shows a page-loaded list of users, each with a profile tap and a subscribe tap reported by
 * username. setData replaces the list, requests a rebuild and re-arms paging; the end spacer asks
 * for more only when the list holds at least a full page.
 */
package com.pelralia.android.epoxy.controller;

import com.airbnb.epoxy.EpoxyModel;
import com.pelralia.android.epoxy.controller.base.LoadingEpoxyController;
import com.pelralia.android.epoxy.models.EpoxyModelEmptyFeedItem_;
import com.pelralia.android.epoxy.models.EpoxyModelUserOverviewSubscription_;
import com.pelralia.android.graphql.queries.GraphQLQueries;
import com.pelralia.android.model.UserOverview;

import java.util.ArrayList;
import java.util.List;

public class EpoxyControllerUserOverviewListSubscription extends LoadingEpoxyController{

    public interface EventListener {
        void onClickProfile(String username);

        void onClickSubscribe(String username);

        void onLoadMoreData();
    }

    private EventListener eventListener;
    private List<UserOverview> data;

    public EpoxyControllerUserOverviewListSubscription(EventListener eventListener) {
        this.eventListener = eventListener;
        this.data = new ArrayList<>();
    }

    public void setData(List<UserOverview> data) {
        this.data = data;
        requestModelBuild();
        // Resetting loadingBottom re-arms the spacer so the next time it becomes visible it can
        // request the following page.
        this.loadingBottom = false;
    }

    @Override
    protected void buildModels() {
        List<EpoxyModel<?>> models = new ArrayList<>();

        for (UserOverview userOverview : data) {
            models.add(new EpoxyModelUserOverviewSubscription_()
                    .id(userOverview.getUsername())
                    .userOverview(userOverview)
                    .clickListenerProfile(view -> eventListener.onClickProfile(userOverview.getUsername()))
                    .clickListenerSubscribe(view -> eventListener.onClickSubscribe(userOverview.getUsername())));
        }

        //Add a small spacer that serves both as pagination end trigger model & bottom spacer
        if (models.size() >= GraphQLQueries.PAGING_DEFAULT_LIMIT) {
            models.add(new EpoxyModelEmptyFeedItem_()
                    .id("end_2147483647")
                    .onVisibilityStateChanged((model, view, visibilityState) -> {
                        // Visibility state 4 with no load pending sets the flag before calling
                        // out, so the spacer asks only once per page.
                        if (visibilityState == 4 && !loadingBottom) {
                            loadingBottom = true;
                            eventListener.onLoadMoreData();
                        }
                    }));
        } else {
            // Below a full page there is nothing more to fetch, so the spacer carries no listener.
            models.add(new EpoxyModelEmptyFeedItem_()
                    .id("end_2147483647"));
        }
        add(models);
    }
}
