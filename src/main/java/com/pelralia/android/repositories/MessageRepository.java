/*
 * Implements IMessageRepository by wrapping IMessageController calls for group messages,
 * conversations and private messages in retrofitManager.apiCallAsync with the flag true. Each
 * result is then unwrapped from Optional<Response<...>> inside switchMap. The four list queries
 * emit the inner list when the result is present and a new empty list otherwise, so each upstream
 * result yields exactly one list. createConversation emits only the new conversation's id, or
 * completes with no item when nothing came back. Timestamps are passed through as strings without
 * being parsed.
 */
package com.pelralia.android.repositories;

import com.pelralia.android.managers.RetrofitManager;
import com.pelralia.android.model.Conversation;
import com.pelralia.android.model.Optional;
import com.pelralia.android.model.Response;
import com.pelralia.android.model.messages.GroupMessage;
import com.pelralia.android.model.messages.PrivateMessage;
import com.pelralia.android.repositories.base.IMessageRepository;
import com.pelralia.android.repositories.controller.IMessageController;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;

public class MessageRepository implements IMessageRepository {

    private RetrofitManager retrofitManager;
    private IMessageController messageController;

    public MessageRepository(RetrofitManager retrofitManager, IMessageController messageController) {
        this.retrofitManager = retrofitManager;
        this.messageController = messageController;
    }


    @Override
    public Observable<List<GroupMessage>> getLatestGroupMessages(String streamId, String latestMessageTimestamp) {
        return retrofitManager.apiCallAsync((String authorization) -> messageController.getAllGroupMessages(authorization, streamId, latestMessageTimestamp), true)
                .switchMap((Optional<Response<List<GroupMessage>>> m) -> {
                    if (m.isPresent()) {
                        return Observable.just(m.getVal().getValue());
                    }
                    return Observable.just(new ArrayList<>());
                });
    }

    @Override
    public Observable<List<Conversation>> getConversationsAfter(String timestamp) {
        return retrofitManager.apiCallAsync((String authorization) -> messageController.getConversationsAfter(authorization, timestamp), true)
                .switchMap((Optional<Response<List<Conversation>>> m) -> {
                    if (m.isPresent()) {
                        return Observable.just(m.getVal().getValue());
                    }
                    return Observable.just(new ArrayList<>());
                });
    }

    @Override
    public Observable<List<PrivateMessage>> getMessagesAfterByConversationId(String conversationId, String timestamp) {
        return retrofitManager.apiCallAsync((String authorization) -> messageController.getMessagesAfterByConversationId(authorization, conversationId, timestamp), true)
                .switchMap((Optional<Response<List<PrivateMessage>>> m) -> {
                    if (m.isPresent()) {
                        return Observable.just(m.getVal().getValue());
                    }
                    return Observable.just(new ArrayList<>());
                });
    }

    @Override
    public Observable<List<PrivateMessage>> getMessagesBeforeByConversationId(String conversationId, String timestamp) {
        return retrofitManager.apiCallAsync((String authorization) -> messageController.getMessagesBeforeByConversationId(authorization, conversationId, timestamp), true)
                .switchMap((Optional<Response<List<PrivateMessage>>> m) -> {
                    if (m.isPresent()) {
                        return Observable.just(m.getVal().getValue());
                    }
                    return Observable.just(new ArrayList<>());
                });
    }

    @Override
    public Observable<String> createConversation(String foreignUsername) {
        return retrofitManager.apiCallAsync((String authorization) -> messageController.createConversation(authorization, foreignUsername), true)
                .switchMap((Optional<Response<Conversation>> c) -> {
                    if (c.isPresent()) {
                        return Observable.just(c.getVal().getValue().getConversationId());
                    }
                    // Observable.empty completes without any onNext call. Subscribers waiting for
                    // an id must therefore handle completion on its own.
                    return Observable.empty();
                });
    }
}
