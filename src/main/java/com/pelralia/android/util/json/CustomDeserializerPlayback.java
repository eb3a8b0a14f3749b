/*
 * Builds a Playback from a playback JSON object, copying only the keys present in the input,
 * including the spot start time and the stream name. It flattens the nested track's id, name,
 * first album image and artist names. The node itself is the playback, with no wrapping object
 * around it.
 */
package com.pelralia.android.util.json;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.deser.std.StdDeserializer;
import com.pelralia.android.model.Playback;

import java.io.IOException;

public class CustomDeserializerPlayback extends StdDeserializer<Playback> {

    /**
     * Private, so callers use the no-argument constructor, which passes a null handled type to
     * StdDeserializer.
     */
    private CustomDeserializerPlayback(Class<?> vc) {
        super(vc);
    }

    public CustomDeserializerPlayback() {
        this(null);
    }

    @Override
    public Playback deserialize(JsonParser jp, DeserializationContext ctxt) throws IOException {
        JsonNode node = jp.getCodec().readTree(jp);

        // Returns null instead of a Playback when the codec yields no tree.
        if (node == null) {
            return null;
        }

        Playback playback = new Playback();
        if (node.get("spotStartedTimestamp") != null) {
            playback.setSpotStartedTimestamp(node.get("spotStartedTimestamp").asLong());
        }

        if (node.get("trackStartedTimestamp") != null) {
            playback.setTrackStartedTimestamp(node.get("trackStartedTimestamp").asLong());
        }
        if (node.get("currentMS") != null) {
            playback.setCurrentMS(node.get("currentMS").asLong());
        }
        if (node.get("duration") != null) {
            playback.setDuration(node.get("duration").asLong());
        }
        if (node.get("paused") != null) {
            playback.setPaused(node.get("paused").asBoolean());
        }
        if (node.get("streamName") != null) {
            playback.setStreamName(node.get("streamName").asText());
        }

        JsonNode trackNode = node.get("track");
        if (trackNode != null && !trackNode.isNull()) {

            if (trackNode.get("id") != null) {
                playback.setTrackId(trackNode.get("id").asText());
            }
            if (trackNode.get("name") != null) {
                playback.setTrackName(trackNode.get("name").asText());
            }

            JsonNode album = trackNode.get("album");
            // This check requires the first images array to be non-empty, so an empty images list
            // leaves the album art unset.
            if (album != null && !album.isNull() && album.findValues("images").size() > 0
                    && album.findValues("images").get(0).size() > 0) {
                playback.setAlbumArt(album.findValues("images").get(0).get(0).get("url").asText());
            }

            // Once a track is present, artists is required, and each element's name fills the
            // array in order.
            int artistsCount = trackNode.get("artists").size();
            String[] artists = new String[artistsCount];
            for (int i = 0; i < artistsCount; i++) {
                artists[i] = trackNode.get("artists").get(i).get("name").asText();
            }
            playback.setArtists(artists);

        }

        return playback;
    }

}
