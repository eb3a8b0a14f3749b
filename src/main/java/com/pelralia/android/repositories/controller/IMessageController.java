/*
 * Retrofit interface for private conversations and group messages. Every call sends the
 * Authorization header and wraps its result in Response, and timestamps travel as query strings.
 */
package com.pelralia.android.repositories.controller;

import com.pelralia.android.model.Conversation;
import com.pelralia.android.model.Response;
import com.pelralia.android.model.messages.GroupMessage;
import com.pelralia.android.model.messages.PrivateMessage;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface IMessageController {

    /**
     * Despite the After in the name, the path has no after segment; only the timestamp query
     * carries the cursor.
     */
    @GET("privates/conversations")
    Call<Response<List<Conversation>>> getConversationsAfter(@Header("Authorization") String authorization, @Query("timestamp") String timestamp);

    /**
     * The after and before endpoints differ only in their last path segment, and both use the
     * timestamp as cursor.
     */
    @GET("privates/conversations/{conversationId}/messages/after")
    Call<Response<List<PrivateMessage>>> getMessagesAfterByConversationId(@Header("Authorization") String authorization, @Path("conversationId") String conversationId, @Query("timestamp") String timestamp);

    @GET("privates/conversations/{conversationId}/messages/before")
    Call<Response<List<PrivateMessage>>> getMessagesBeforeByConversationId(@Header("Authorization") String authorization, @Path("conversationId") String conversationId, @Query("timestamp") String timestamp);

    /**
     * lastAccessDate is sent as the timestamp query parameter.
     * IMessageRepository.getLatestGroupMessages takes the same streamId and timestamp pair.
     */
    @GET("groups/{streamId}/messages")
    Call<Response<List<GroupMessage>>> getAllGroupMessages(@Header("Authorization") String authorization, @Path("streamId") String streamId, @Query("timestamp") String lastAccessDate);

    /**
     * The username goes in the path. The reply is a full Conversation, while
     * IMessageRepository.createConversation emits a String.
     */
    @POST("privates/conversations/{username}")
    Call<Response<Conversation>> createConversation(@Header("Authorization") String authorization, @Path("username") String username);

}
