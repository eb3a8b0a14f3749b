/*
 * Shows one row per private conversation, off the main thread as an AsyncEpoxyController, and
 * reports taps with the conversation id and the other user's name.
 */
package com.pelralia.android.epoxy.controller;

import com.airbnb.epoxy.AsyncEpoxyController;
import com.airbnb.epoxy.EpoxyModel;
import com.pelralia.android.epoxy.models.EpoxyModelEmptyFeedItem_;
import com.pelralia.android.epoxy.models.EpoxyModelMessageOverview_;
import com.pelralia.android.model.Conversation;

import java.util.ArrayList;
import java.util.List;

public class EpoxyControllerPrivateMessagesOverview extends AsyncEpoxyController {

    public interface EventListener {
        void onClickMessage(String conversationId, String foreignUsername);

        void onLoadMoreData();
    }

    private EventListener eventListener;
    private List<Conversation> data;

    public EpoxyControllerPrivateMessagesOverview(EventListener eventListener) {
        this.eventListener = eventListener;
        this.data = new ArrayList<>();
    }

    public void setData(List<Conversation> data) {
        this.data = data;
        requestModelBuild();
    }

    @Override
    protected void buildModels() {
        List<EpoxyModel<?>> models = new ArrayList<>();
        // The id joins username, read flag and last message time, so reading a conversation or
        // receiving a new message gives the row a new identity instead of updating it in place.
        for (Conversation conversation : data) {
            models.add(new EpoxyModelMessageOverview_()
                    .id(conversation.getForeignUsername() + "_" + conversation.isRead() + "_" + conversation.getLastMessageTimestamp())
                    .conversation(conversation)
                    .clickListenerMessage(view -> eventListener.onClickMessage(conversation.getConversationId(), conversation.getForeignUsername())));
        }
        // A plain end spacer without a visibility listener, so this controller never calls
        // onLoadMoreData itself.
        models.add(new EpoxyModelEmptyFeedItem_()
                .id("end_2147483647"));
        add(models);
    }
}
