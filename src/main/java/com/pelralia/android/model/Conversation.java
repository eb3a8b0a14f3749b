/*
 * Models one chat conversation: settable fields describing the last message and read state, plus
 * BehaviorSubjects for profile image, live state, a famous flag and formatted timestamp text that
 * are pushed later. Lombok generates getters for all fields, and setters only for the required
 * ones. Sorting compares only the read flag.
 */
package com.pelralia.android.model;

import io.reactivex.subjects.BehaviorSubject;
import lombok.Getter;
import lombok.Setter;

@Getter
public class Conversation implements Comparable<Conversation> {
    /**
     * Required attributes
     */
    @Setter String conversationId;
    @Setter String foreignUsername;
    @Setter String lastSender;
    /**
     * Kept as a string; readable text for it is pushed through latestMessageTimestampAsText rather
     * than computed here.
     */
    @Setter String lastMessageTimestamp;
    @Setter String lastMessage;
    @Setter boolean read;

    /**
     * Optional runtime data
     */
    private BehaviorSubject<String> profileImage;
    private BehaviorSubject<LiveState> live;
    private BehaviorSubject<Boolean> famous;
    private BehaviorSubject<String> latestMessageTimestampAsText;


    public Conversation(String conversationId,
                        String foreignUsername,
                        String lastSender,
                        String lastMessageTimestamp,
                        String lastMessage,
                        boolean read) {

        /**
         * Required attributes
         */
        this.conversationId = conversationId;
        this.foreignUsername = foreignUsername;
        this.lastSender = lastSender;
        this.lastMessageTimestamp = lastMessageTimestamp;
        this.lastMessage = lastMessage;
        this.read = read;

        /**
         * Optional runtime data
         */
        this.profileImage = BehaviorSubject.create();
        this.live = BehaviorSubject.create();
        this.famous = BehaviorSubject.create();
        this.latestMessageTimestampAsText = BehaviorSubject.create();
    }

    /**
     * Optional runtime data
     */
    public BehaviorSubject<String> getProfileImage() {
        return profileImage;
    }

    public BehaviorSubject<LiveState> getLive() {
        return live;
    }

    public BehaviorSubject<Boolean> getFamous() {
        return famous;
    }

    public BehaviorSubject<String> getLatestMessageTimestampAsText() {
        return latestMessageTimestampAsText;
    }

    /**
     * Requirements for sorting
     */
    @Override
    public int compareTo(Conversation conversation) {
        // Boolean.compare puts false before true, so an ascending sort lists unread conversations
        // first; conversations with the same read state compare equal and keep the order a stable
        // sort gives them.
        return Boolean.compare(read, conversation.read);
    }
}
