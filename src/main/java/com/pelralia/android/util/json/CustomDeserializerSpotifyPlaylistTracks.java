package com.pelralia.android.util.json;

import android.util.Log;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.deser.std.StdDeserializer;
import com.pelralia.android.spotify.model.Artist;
import com.pelralia.android.spotify.model.PlaylistItemsDTO;
import com.pelralia.android.spotify.model.PlaylistTrack;
import com.pelralia.android.spotify.model.SpotifyPlaylist;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Flattens a playlist response into its playable tracks and its cover images.
 */
public class CustomDeserializerSpotifyPlaylistTracks extends StdDeserializer<PlaylistItemsDTO> {

    public CustomDeserializerSpotifyPlaylistTracks(Class<?> vc) {
        super(vc);
    }

    @Override
    public PlaylistItemsDTO deserialize(JsonParser jp, DeserializationContext ctxt) throws IOException {

        // Any failure, including a missing nested field, yields an empty PlaylistItemsDTO instead
        // of throwing.
        try {

            JsonNode node = jp.getCodec().readTree(jp);
            if (node == null) {
                return null;
            }

            JsonNode tracksNode = node.get("tracks");

            List<PlaylistTrack> playlistTracks = new ArrayList<>();

            if (tracksNode != null) {

                Iterator<JsonNode> tracks = tracksNode.get("items").iterator();

                // pos counts only kept tracks, so positions stay contiguous; if the second of
                // three items is skipped, the third gets position 1.
                int pos = 0;
                while (tracks.hasNext()) {

                    JsonNode track = tracks.next();

                    PlaylistTrack playlistTrack = new PlaylistTrack();

                    // Each item needs a track object; without it the whole call falls back to an
                    // empty result.
                    JsonNode trackNode = track.get("track");
                    JsonNode id = trackNode.get("id");
                    JsonNode name = trackNode.get("name");

                    JsonNode restrictions = trackNode.get("restrictions");
                    boolean isRestricted = false;
                    // Only a restriction reason of "market" excludes a track.
                    if (restrictions != null && restrictions.get("reason") != null) {
                        if ("market".equals(restrictions.get("reason").asText())) {
                            isRestricted = true;
                        }
                    }

                    // Items lacking id or name are skipped along with market-restricted ones, and
                    // pos does not advance.
                    if (id != null && name != null && !isRestricted) {

                        playlistTrack.setId(id.asText());
                        playlistTrack.setName(name.asText());

                        playlistTrack.setDuration(trackNode.get("duration_ms").asLong());
                        playlistTrack.setType(trackNode.get("type").asText());
                        playlistTrack.setPreviewUrl(trackNode.get("preview_url").asText());
                        playlistTrack.setPositionInPlaylist(pos);

                        JsonNode albumArt = trackNode.get("album").get("images");
                        // Walks from last to first, so the value left set is the url of images[0].
                        for (int i = albumArt.size() - 1; i >= 0; i--) {
                            playlistTrack.setAlbumArtUrl(albumArt.get(i).get("url").asText());
                        }

                        //List of artists
                        List<Artist> artistArrayList = new ArrayList<>();
                        JsonNode artists = trackNode.get("artists");
                        for (int i = 0; i < artists.size(); i++) {
                            JsonNode artist = artists.get(i);
                            Artist playlistArtist = new Artist();
                            playlistArtist.setId(artist.get("id").asText());
                            playlistArtist.setName(artist.get("name").asText());
                            artistArrayList.add(playlistArtist);
                        }
                        playlistTrack.setArtists(artistArrayList);

                        playlistTracks.add(playlistTrack);
                        pos++;

                    } else {
                        Log.d(CustomDeserializerSpotifyPlaylistTracks.class.getSimpleName(), "Track is restricted " + trackNode.toString());
                    }

                }

            }

            PlaylistItemsDTO playlistItemsDTO = new PlaylistItemsDTO();
            // Cover images come from the playlist root, separate from each track's album art.
            JsonNode coverArt = node.get("images");
            if (coverArt != null) {
                List<SpotifyPlaylist.Image> images = new ArrayList<>();

                for (int i = 0; i < coverArt.size(); i++) {
                    JsonNode image = coverArt.get(i);
                    SpotifyPlaylist.Image playlistImage = new SpotifyPlaylist.Image();
                    playlistImage.setUrl(image.get("url").asText());
                    images.add(playlistImage);
                }

                playlistItemsDTO.setImages(images);

            }


            playlistItemsDTO.setPlaylistTracks(playlistTracks);

            return playlistItemsDTO;

        } catch (Exception e) {

            e.printStackTrace();

            return new PlaylistItemsDTO();
        }

    }

}
