/*
 * Parcelable artist record holding an id, name, uri and genre strings, so artists can travel
 * between Android components. Lombok generates its accessors, equals, hashCode and toString.
 */
package com.pelralia.android.spotify.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class Artist implements Parcelable {
    private String id, name, uri;
    private List<String> genres;

    public Artist(String id, String name, String uri, List<String> genres) {
        this.id = id;
        this.name = name;
        this.uri = uri;
        this.genres = genres;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them: id, name, uri, genres. Changing
     * one side without the other shifts every later field.
     */
    private Artist(Parcel in) {
        id = in.readString();
        name = in.readString();
        uri = in.readString();
        genres = in.createStringArrayList();
    }

    public static final Creator<Artist> CREATOR = new Creator<Artist>() {
        @Override
        public Artist createFromParcel(Parcel in) {
            return new Artist(in);
        }

        @Override
        public Artist[] newArray(int size) {
            return new Artist[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(uri);
        // A null genres list is written as a null marker, and createStringArrayList reads it back
        // as null.
        dest.writeStringList(genres);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
