package com.pelralia.android.model;

import android.text.SpannableString;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

import com.pelralia.android.application.Playd;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * A private or group chat message as stored in the MessageDatabase. For group chats the
 * conversationId is the stream id. Equality covers the stored fields only.
 */
@Data
@Entity
public class Message {

    @PrimaryKey
    @NonNull
    private String messageId;
    private String conversationId;
    private String sender;
    private String receiver;
    private String message;
    /**
     * Server timestamp string (yyyy-MM-dd'T'HH:mm:ss, UTC).
     */
    private String dateTime;

    /**
     * The text with clickable links, set by the chat controllers; not stored.
     */
    @Ignore
    @EqualsAndHashCode.Exclude
    private SpannableString messageSpan;

    public Message(@NonNull String messageId, String conversationId, String sender, String receiver, String message, String dateTime) {
        this.messageId = messageId;
        this.conversationId = conversationId;
        this.sender = sender;
        this.receiver = receiver;
        this.message = message;
        this.dateTime = dateTime;
    }

    /**
     * The time of day of dateTime, e.g. "14:05".
     */
    public String getReadableTime() {
        return Playd.graph().getDateTimeManager().parseTimestampStringToReadableString(dateTime);
    }
}
