/*
 * Turns a conversation JSON object into a Conversation seen from the current user's side.
 * Whichever of firstUser and secondUser is not Playd.myUsername() becomes the other party, and the
 * final flag is true when the current user sent the last message.
 */
package com.pelralia.android.util.json;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.deser.std.StdDeserializer;
import com.pelralia.android.application.Playd;
import com.pelralia.android.model.Conversation;

import java.io.IOException;

public class CustomDeserializerConversation extends StdDeserializer<Conversation> {

    public CustomDeserializerConversation(Class<?> vc) {
        super(vc);
    }

    public CustomDeserializerConversation() {
        this(null);
    }

    @Override
    public Conversation deserialize(JsonParser jp, DeserializationContext ctxt) throws IOException {
        JsonNode node = jp.getCodec().readTree(jp);

        String otherUsername;

        // firstUser and secondUser are required: a missing key makes get() return null, and
        // asText() then throws.
        String firstUser = node.get("firstUser").asText();
        String secondUser = node.get("secondUser").asText();

        // If the current user matches neither participant, firstUser is taken as the other party;
        // for example, me=z, first=x, second=y gives x.
        if (Playd.myUsername().equals(firstUser)) {
            otherUsername = secondUser;
        } else {
            otherUsername = firstUser;
        }

        // A missing lastSender stays null, so the flag passed last is false rather than an
        // exception.
        String lastSenderUsername = node.get("lastSender") == null ? null : node.get("lastSender").asText();

        // A missing conversationId becomes the four-letter text "null", not a null reference,
        // while the other absent fields stay null.
        return new Conversation(
                node.get("conversationId") == null ? "null" : node.get("conversationId").asText(),
                otherUsername,
                lastSenderUsername,
                node.get("lastMessageTimestamp") == null ? null : node.get("lastMessageTimestamp").asText(),
                node.get("lastMessage") == null ? null : node.get("lastMessage").asText(),
                Playd.myUsername().equals(lastSenderUsername)
        );
    }

}
