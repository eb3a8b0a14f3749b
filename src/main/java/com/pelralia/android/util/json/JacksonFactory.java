/*
 * Holds one lazily built, shared ObjectMapper and wraps it in helpers that turn JSON into objects
 * and back. The mapper reads and writes fields of any visibility, ignores unknown properties, and
 * uses the custom deserializers for FeedItem, Conversation and UnsplashImage. Each helper treats
 * null input and processing failures alike: it prints any stack trace and returns null or an empty
 * list.
 */
package com.pelralia.android.util.json;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.module.SimpleModule;
import com.pelralia.android.model.Conversation;
import com.pelralia.android.model.feeditems.FeedItem;
import com.pelralia.android.model.imageedittool.UnsplashImage;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class JacksonFactory {

    public static ObjectMapper objectMapper;

    /**
     * Synchronized, so concurrent first calls build the mapper and register the module only once.
     */
    public static synchronized ObjectMapper get() {
        if (objectMapper == null) {
            objectMapper = new ObjectMapper().setVisibility(PropertyAccessor.FIELD, JsonAutoDetect.Visibility.ANY);
            objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

            SimpleModule module = new SimpleModule();
            module.addDeserializer(FeedItem.class, new CustomDeserializerFeedItem(FeedItem.class));
            module.addDeserializer(Conversation.class, new CustomDeserializerConversation(Conversation.class));
            module.addDeserializer(UnsplashImage.class, new CustomDeserializerUnsplash(UnsplashImage.class));
            objectMapper.registerModule(module);
        }
        return objectMapper;
    }

    public static <A, B> B convert(Class<B> clazz, A object) {
        // Round-trips through a JSON string to copy one type into another by matching field names.
        // A null input or a failure at either step yields null.
        return fromString(clazz, fromObject(object));
    }

    public static <T> T fromString(Class<T> clazz, String object) {

        if (object == null) {
            return null;
        }

        try {
            return get().readValue(object, clazz);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }

    }

    public static <T> String fromObject(T object) {

        if (object == null) {
            return null;
        }

        try {
            return get().writeValueAsString(object);
        } catch (JsonProcessingException e) {
            e.printStackTrace();
            return null;
        }

    }

    public static <T> List<T> fromListString(Class<T> clazz, String object) {

        if (object == null) {
            return new ArrayList<>();
        }

        try {
            // constructCollectionType supplies the element type that erasure drops, so elements
            // come back as clazz instead of generic maps.
            return get().readValue(object, get().getTypeFactory().constructCollectionType(List.class, clazz));
        } catch (IOException e) {
            e.printStackTrace();
            return new ArrayList<>();
        }

    }

}
