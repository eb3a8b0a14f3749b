/*
 * Parcelable track entry whose Jackson mapping covers only id, name and artists. Identity rests on
 * the id alone. The Parcel constructor and writeToParcel must agree on the order of every field.
 */
package com.pelralia.android.spotify.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Class representing a subset of Spotify's track object.
 */
@Data
@NoArgsConstructor
public class PlaylistTrack implements Parcelable {

    private String id, name;

    @JsonIgnore
    private String type;

    @JsonIgnore
    private String previewUrl;

    @JsonIgnore
    private long duration;

    @JsonIgnore
    private int positionInPlaylist;

    /**
     * Starts as an empty string rather than null for instances built with the no-args constructor;
     * the parcel constructor overwrites it.
     */
    @JsonIgnore
    private String albumArtUrl = "";

    private List<Artist> artists;

    private PlaylistTrack(Parcel in) {
        id = in.readString();
        name = in.readString();
        type = in.readString();
        previewUrl = in.readString();
        duration = in.readLong();
        positionInPlaylist = in.readInt();
        albumArtUrl = in.readString();

        // artists has no initializer, so it is always null at this point. readList needs an
        // existing list to fill, and the Artist class loader lets it locate the Artist CREATOR for
        // each element.
        if (artists == null) {
            artists = new ArrayList<>();
        }

        in.readList(artists, Artist.class.getClassLoader());
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        PlaylistTrack that = (PlaylistTrack) o;
        return Objects.equals(id, that.id);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id);
    }

    public static final Creator<PlaylistTrack> CREATOR = new Creator<PlaylistTrack>() {
        @Override
        public PlaylistTrack createFromParcel(Parcel in) {
            return new PlaylistTrack(in);
        }

        @Override
        public PlaylistTrack[] newArray(int size) {
            return new PlaylistTrack[size];
        }
    };

    @Override
    public void writeToParcel(android.os.Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(type);
        dest.writeString(previewUrl);
        dest.writeLong(duration);
        dest.writeInt(positionInPlaylist);
        dest.writeString(albumArtUrl);
        // Written last to match the constructor; a null artists list is read back as an empty
        // list.
        dest.writeList(artists);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
