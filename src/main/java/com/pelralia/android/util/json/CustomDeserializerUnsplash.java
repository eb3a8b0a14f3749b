/*
 * Reads an image JSON object into an UnsplashImage. It takes the id, the creator's name and
 * profile link from user, the download link from the top-level links, and the small and regular
 * image URLs from urls.
 */
package com.pelralia.android.util.json;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.deser.std.StdDeserializer;
import com.pelralia.android.model.imageedittool.UnsplashImage;

import java.io.IOException;

public class CustomDeserializerUnsplash extends StdDeserializer<UnsplashImage> {


    public CustomDeserializerUnsplash(Class<?> vc) {
        super(vc);
    }

    @Override
    public UnsplashImage deserialize(JsonParser jp, DeserializationContext ctxt) throws IOException, JsonProcessingException {

        JsonNode node = jp.getCodec().readTree(jp);

        UnsplashImage unsplashImage = new UnsplashImage();

        // Every key read here is required: any missing one makes get() return null, and the next
        // call throws a NullPointerException.
        unsplashImage.setId(node.get("id").asText());

        JsonNode userNode = node.get("user");
        unsplashImage.setCreatorName(userNode.get("name").asText());

        // userLinks holds the image's own links, while the creator link comes from user.links.html
        // instead.
        JsonNode userLinks = node.get("links");
        unsplashImage.setCreatorLink(userNode.get("links").get("html").asText());
        unsplashImage.setDownloadLink(userLinks.get("download").asText());

        JsonNode userUrls = node.get("urls");
        unsplashImage.setImageUrlSmall(userUrls.get("small").asText());
        unsplashImage.setImageUrlRegular(userUrls.get("regular").asText());

        return unsplashImage;
    }

}
