/*
 * Turns a mixed list into one model per Loop entry and drops all other entries. Each model's
 * profile, leave and back buttons are routed to the listener. setData replaces the list, cancels a
 * queued build and requests a new one.
 */
package com.pelralia.android.epoxy.controller;

import com.airbnb.epoxy.AsyncEpoxyController;
import com.airbnb.epoxy.EpoxyModel;
import com.pelralia.android.epoxy.models.EpoxyModelLoop_;
import com.pelralia.android.model.base.IScrollable;
import com.pelralia.android.model.loops.Loop;

import java.util.ArrayList;
import java.util.List;

public class EpoxyControllerExploreLoops extends AsyncEpoxyController {

    private EventListener eventListener;
    private List<IScrollable> swipeData;

    public EpoxyControllerExploreLoops(EventListener eventListener) {
        this.eventListener = eventListener;
        swipeData = new ArrayList<>();
    }

    public void setData(List<IScrollable> swipeData) {
        this.swipeData = swipeData;
        cancelPendingModelBuild();
        requestModelBuild();
    }

    @Override
    protected void buildModels() {
        List<EpoxyModel<?>> models = new ArrayList<>();
        for (int i = 0; i < swipeData.size(); i++) {
            IScrollable scrollable = swipeData.get(i);
            if (scrollable instanceof Loop) {
                final Loop loop = (Loop) scrollable;
                // Only the profile click carries data, the username. The leave and back callbacks
                // don't identify the loop.
                models.add(new EpoxyModelLoop_()
                        .id(loop.getId())
                        .loop(loop)
                        .clickListenerProfile(v -> eventListener.onClickProfile(loop.getUsername()))
                        .clickListenerExitLoop(v -> eventListener.onClickLeaveLoop())
                        .clickListenerBack(v -> eventListener.onClickBack()));
            }
        }
        add(models);
    }

    public interface EventListener {
        void onClickProfile(String username);

        void onClickLeaveLoop();

        void onClickBack();
    }
}
