/*
 * Maps a feed JSON object onto a FeedItem field by field, setting only the properties present in
 * the input so that FeedItem's own defaults survive otherwise. It supplies a random stream cover
 * and normalizes the language code where needed. A nested playback object, and the track inside
 * it, are flattened into a Playback that is always attached, even when it is empty. JacksonFactory
 * registers this deserializer for FeedItem.
 */
package com.pelralia.android.util.json;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.deser.std.StdDeserializer;
import com.pelralia.android.model.Playback;
import com.pelralia.android.model.feeditems.FeedItem;
import com.pelralia.android.util.toolkits.DisplayToolkit;

import java.io.IOException;

public class CustomDeserializerFeedItem extends StdDeserializer<FeedItem> {


    public CustomDeserializerFeedItem(Class<?> vc) {
        super(vc);
    }

    @Override
    public FeedItem deserialize(JsonParser jp, DeserializationContext ctxt) throws IOException {

        JsonNode node = jp.getCodec().readTree(jp);

        FeedItem feedItem = new FeedItem();

        // get() returns null for an absent key but a NullNode for an explicit JSON null. Fields
        // that are present but null therefore pass these checks and become the text "null", false
        // or 0.
        if (node.get("id") != null) {
            feedItem.setId(node.get("id").asText());
        }

        if (node.get("username") != null) {
            feedItem.setUsername(node.get("username").asText());
        }

        // principalImage sets the profile picture first, and a non-null userProfilePic further
        // down overwrites it.
        JsonNode principalImage = node.get("principalImage");
        if (principalImage != null && !principalImage.isNull()) {
            // A principalImage object must carry a url key, or asText() on the missing node
            // throws.
            feedItem.setUserProfilePic(principalImage.get("url").asText());
        }

        if (node.get("streamId") != null) {
            feedItem.setStreamId(node.get("streamId").asText());
        }

        if (node.get("streamToken") != null) {
            feedItem.setStreamToken(node.get("streamToken").asText());
        }

        // The cover falls back to a random URL when streamCover or its url is absent. A JSON null
        // streamCover gives a NullNode whose get() returns null, so it also falls back.
        JsonNode streamCover = node.get("streamCover");
        if (streamCover != null && streamCover.get("url") != null) {
            feedItem.setStreamCoverUrl(streamCover.get("url").asText());
        } else {
            feedItem.setStreamCoverUrl(DisplayToolkit.getRandomStreamCoverUrl());
        }

        if (node.get("streamName") != null) {
            feedItem.setStreamName(node.get("streamName").asText());
        }

        if (node.get("streamCountryCode") != null) {
            feedItem.setStreamCountryCode(node.get("streamCountryCode").asText());
        }

        // Both the text "null" (from a JSON null) and a bare "de" become "de-DE". Any other code,
        // for example "en-US", is kept as it is.
        if (node.get("languageCode") != null) {
            String languageCode = node.get("languageCode").asText();
            if ("null".equals(languageCode)) {
                languageCode = "de-DE";
            } else if ("de".equals(languageCode)) {
                languageCode = "de-DE";
            }
            feedItem.setLanguageCode(languageCode);
        }

        if (node.get("famous") != null) {
            feedItem.setFamous(node.get("famous").asBoolean());
        }

        if (node.get("suggested") != null) {
            feedItem.setSuggested(node.get("suggested").asBoolean());
        }

        if (node.get("live") != null) {
            feedItem.setLive(node.get("live").asBoolean());
        }

        if (node.get("playdPlus") != null) {
            feedItem.setPlaydPlus(node.get("playdPlus").asBoolean());
        }

        if (node.get("recording") != null) {
            feedItem.setRecording(node.get("recording").asBoolean());
        }

        if (node.get("userProfilePic") != null && !node.get("userProfilePic").isNull()) {
            feedItem.setUserProfilePic(node.get("userProfilePic").asText());
        }

        if (node.get("streamStartedTimestamp") != null) {
            feedItem.setStreamStartedTimestamp(node.get("streamStartedTimestamp").asLong());
        }

        JsonNode loc = node.get("loc");
        // loc needs at least two entries, which are read in order as doubles; for example, [13.4,
        // 52.5] gives {13.4, 52.5}.
        if (loc != null && !loc.isNull() && loc.get(0) != null && loc.get(1) != null) {
            feedItem.setLoc(new double[]{loc.get(0).asDouble(), loc.get(1).asDouble()});
        }

        // The Playback is created before the checks, so a missing or null playback still leaves an
        // empty Playback on the item rather than null.
        Playback playback = new Playback();
        JsonNode trackNode = node.get("playback");
        if (trackNode != null && !trackNode.isNull()) {

            if (trackNode.get("trackStartedTimestamp") != null) {
                playback.setTrackStartedTimestamp(trackNode.get("trackStartedTimestamp").asLong());
            }

            if (trackNode.get("currentMS") != null) {
                playback.setCurrentMS(trackNode.get("currentMS").asLong());
            }

            if (trackNode.get("duration") != null) {
                playback.setDuration(trackNode.get("duration").asLong());
            }

            if (trackNode.get("paused") != null) {
                playback.setPaused(trackNode.get("paused").asBoolean());
            }

            // trackNode is reused to point at the nested track, so the id, name, album and artists
            // reads below are relative to playback.track.
            trackNode = trackNode.get("track");
            if (trackNode != null && !trackNode.isNull()) {

                if (trackNode.get("id") != null) {
                    playback.setTrackId(trackNode.get("id").asText());
                }
                if (trackNode.get("name") != null) {
                    playback.setTrackName(trackNode.get("name").asText());
                }

                JsonNode album = trackNode.get("album");
                // findValues collects every images field in the album subtree. The first element
                // of the first match supplies the album art and must have a url key.
                if (album != null && !album.isNull() && album.findValues("images").size() > 0
                        && album.findValues("images").get(0).get(0) != null) {
                    playback.setAlbumArt(album.findValues("images").get(0).get(0).get("url").asText());
                }

                // Once a track is present, its artists array is required: without it, get()
                // returns null and size() throws. Each entry must have a name.
                int artistsCount = trackNode.get("artists").size();
                String[] artists = new String[artistsCount];
                for (int i = 0; i < artistsCount; i++) {
                    artists[i] = trackNode.get("artists").get(i).get("name").asText();
                }
                playback.setArtists(artists);

            }

        }
        feedItem.setPlayback(playback);

        return feedItem;
    }

}
