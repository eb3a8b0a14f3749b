/*
 * Holds a user's profile fields and can be passed between Android components as a Parcelable,
 * writing its six strings to a Parcel and reading them back.
 */
package com.pelralia.android.spotify.model;

import android.os.Parcel;
import android.os.Parcelable;

import lombok.Data;

@Data
public class SpotifyUser implements Parcelable {
    private String id;
    private String uri;
    private String href;
    private String email;
    private String country;
    private String product;

    public SpotifyUser() {
        super();
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; changing one order without
     * the other shifts values into the wrong fields.
     */
    public SpotifyUser(Parcel in) {
        super();
        this.id = in.readString();
        this.uri = in.readString();
        this.href = in.readString();
        this.email = in.readString();
        this.country = in.readString();
        this.product = in.readString();
    }

    /**
     * Android uses this CREATOR to rebuild instances from a Parcel and to allocate typed arrays.
     */
    public static final Creator<SpotifyUser> CREATOR = new Creator<SpotifyUser>() {
        @Override
        public SpotifyUser createFromParcel(Parcel in) {
            return new SpotifyUser(in);
        }

        @Override
        public SpotifyUser[] newArray(int size) {
            return new SpotifyUser[size];
        }
    };

    @Override
    public String toString() {
        return "SpotifyUser{" +
            "id='" + id + '\'' +
            ", uri='" + uri + '\'' +
            ", href='" + href + '\'' +
            ", email='" + email + '\'' +
            ", country='" + country + '\'' +
            ", product='" + product + '\'' +
            '}';
    }

    /**
     * Zero means the parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Null fields are written as null strings and read back as null.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(this.id);
        out.writeString(this.uri);
        out.writeString(this.href);
        out.writeString(this.email);
        out.writeString(this.country);
        out.writeString(this.product);
    }
}
