/*
 * Declares reads of private conversations, private messages and a stream's group messages, plus
 * conversation creation. Each returns an RxJava Observable, and timestamps are passed as strings.
 */
package com.pelralia.android.repositories.base;

import com.pelralia.android.model.Conversation;
import com.pelralia.android.model.messages.GroupMessage;
import com.pelralia.android.model.messages.PrivateMessage;

import io.reactivex.Observable;

import java.util.List;

public interface IMessageRepository {
    
    Observable<List<Conversation>> getConversationsAfter(String timestamp);
    
    /**
     * The After and Before variants let a caller page forward from the newest known message or
     * backward from the oldest, with the timestamp as cursor.
     */
    Observable<List<PrivateMessage>> getMessagesAfterByConversationId(String conversationId, String timestamp);
    
    Observable<List<PrivateMessage>> getMessagesBeforeByConversationId(String conversationId, String timestamp);
    
    Observable<List<GroupMessage>> getLatestGroupMessages(String streamId, String timestamp);

    /**
     * Emits a String, whereas IMessageController.createConversation answers with a Conversation.
     */
    Observable<String> createConversation(String username);
    
}
