/*
 * Holds a track's id, name, artists, album image and playlist position, plus two reactive UI
 * values that Jackson skips when serializing. Equality and hashing depend only on the playlist
 * index and the exact runtime class.
 */
package com.pelralia.android.model.feeditems;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.pelralia.android.model.KeyValue;

import io.reactivex.Observable;
import io.reactivex.subjects.BehaviorSubject;

import java.util.Objects;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
public class PlaylistItem {
    protected String trackId;
    protected String trackName;
    protected String albumImageUri;
    protected String[] artists;

    protected int playlistIndex;


    /**
     * shows if this is the playlistItem that is currently playing
     */
    @JsonIgnore
    private BehaviorSubject<Boolean> isPlaying;


    @JsonIgnore
    private Observable<KeyValue<RoundedBitmapDrawable>> albumArt;


    /**
     * Joins the artists with ", " and cuts off the trailing separator: ["A", "B"] gives "A, B",
     * and an empty array gives "".
     */
    public String getTrackArtistName() {
        StringBuilder sb = new StringBuilder();
        for (String s : artists) {
            sb.append(s);
            sb.append(", ");
        }

        if (sb.toString().isEmpty()){
            return "";
        }
        else {
            return sb.substring(0, sb.length() - 2);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Because of the exact-class check, a PastPlaybackItem never equals a plain PlaylistItem
        // at the same index. Two items of one class at the same index are equal even when their
        // tracks differ.
        if (o == null || getClass() != o.getClass()) return false;
        PlaylistItem that = (PlaylistItem) o;
        return Objects.equals(playlistIndex, that.playlistIndex);
    }

    @Override
    public int hashCode() {
        return Objects.hash(playlistIndex);
    }
}
