/*
 * Lists users with a send-message action reported by username, with the same full-page paging
 * spacer as the other user lists. An empty list shows only an info header instead of rows and
 * spacer. setData replaces the list, requests a rebuild and re-arms paging.
 */
package com.pelralia.android.epoxy.controller;

import com.airbnb.epoxy.EpoxyModel;
import com.pelralia.android.R;
import com.pelralia.android.epoxy.controller.base.LoadingEpoxyController;
import com.pelralia.android.epoxy.models.EpoxyModelEmptyFeedItem_;
import com.pelralia.android.epoxy.models.EpoxyModelSimpleHeader_;
import com.pelralia.android.epoxy.models.EpoxyModelUserOverviewSendMessage_;
import com.pelralia.android.graphql.queries.GraphQLQueries;
import com.pelralia.android.model.UserOverview;
import com.pelralia.android.util.toolkits.BasicToolkit;

import java.util.ArrayList;
import java.util.List;

public class EpoxyControllerUserOverviewSendMessage extends LoadingEpoxyController {

    public interface EventListener {
        void onClickSendMessage(String username);

        void onLoadMoreData();
    }

    private EventListener eventListener;
    private List<UserOverview> data;

    public EpoxyControllerUserOverviewSendMessage(EventListener eventListener) {
        this.eventListener = eventListener;
        this.data = new ArrayList<>();
    }

    public void setData(List<UserOverview> data) {
        this.data = data;
        requestModelBuild();
        // Clearing loadingBottom allows the end spacer to request one more page after this data
        // arrives.
        this.loadingBottom = false;
    }

    @Override
    protected void buildModels() {
        List<EpoxyModel<?>> models = new ArrayList<>();
        //Catch empty dataset and render infotext
        if (data.isEmpty()) {
            // An empty list shows only this header and returns early, so no spacer is added and no
            // further page can be requested from this state.
            add(new EpoxyModelSimpleHeader_()
                    .id("NO_RESULTS_HEADER")
                    .textSize(14.0F)
                    .headerInput(BasicToolkit.getString(R.string.infoText_noFollowedYet)));
            return;
        }
        for (UserOverview userOverview : data) {
            models.add(new EpoxyModelUserOverviewSendMessage_()
                    .id(userOverview.getUsername())
                    .userOverview(userOverview)
                    .clickListenerSendMessage(view -> eventListener.onClickSendMessage(userOverview.getUsername())));
        }

        //Add a small spacer that serves both as pagination end trigger model & bottom spacer
        if (models.size() >= GraphQLQueries.PAGING_DEFAULT_LIMIT) {
            models.add(new EpoxyModelEmptyFeedItem_()
                    .id("end_2147483647")
                    .onVisibilityStateChanged((model, view, visibilityState) -> {
                        // Fires once per visible state 4 while no load is pending; setData resets
                        // the flag for the next page.
                        if (visibilityState == 4 && !loadingBottom) {
                            loadingBottom = true;
                            eventListener.onLoadMoreData();
                        }
                    }));
        } else {
            // A short last page gets only bottom padding without a paging trigger.
            models.add(new EpoxyModelEmptyFeedItem_()
                    .id("end_2147483647"));
        }
        add(models);
    }
}
