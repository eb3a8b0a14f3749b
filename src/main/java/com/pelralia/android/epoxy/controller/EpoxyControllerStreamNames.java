/*
 * Lists the given stream names as selectable rows, marks the one equal to currentStreamName as
 * selected, and reports taps by name.
 */
package com.pelralia.android.epoxy.controller;

import com.airbnb.epoxy.AsyncEpoxyController;
import com.airbnb.epoxy.EpoxyModel;
import com.pelralia.android.epoxy.models.EpoxyModelStreamNameSelection_;

import java.util.ArrayList;
import java.util.List;

public class EpoxyControllerStreamNames extends AsyncEpoxyController {

    public interface EventListener {
        void onClickStreamName(String streamName);
    }

    private EventListener eventListener;
    private List<String> data;
    private String currentStreamName;

    public EpoxyControllerStreamNames(EventListener eventListener) {
        this.eventListener = eventListener;
        this.data = new ArrayList<>();
    }

    public void setData(List<String> data) {
        this.data = data;
        requestModelBuild();
    }

    /**
     * Passing false lets a caller change the selection silently and have it shown at the next
     * rebuild, for example when setData follows.
     */
    public void setCurrentStreamName(String currentStreamName, boolean triggerRerender) {
        this.currentStreamName = currentStreamName;
        if (triggerRerender) requestModelBuild();
    }

    @Override
    protected void buildModels() {
        List<EpoxyModel<?>> models = new ArrayList<>();
        for (String streamName : data) {
            models.add(new EpoxyModelStreamNameSelection_()
                    .id(streamName)
                    .text(streamName)
                    .selected(streamName.equals(currentStreamName))
                    .clickListener(view -> eventListener.onClickStreamName(streamName)));
        }
        add(models);
    }
}
