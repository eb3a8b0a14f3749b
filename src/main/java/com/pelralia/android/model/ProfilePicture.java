/*
 * Describes a profile picture by id, URL and principal and selected flags; it can be shown in
 * scrollable lists, sorted and passed as a Parcelable. Identity rests on the id alone: equals and
 * hashCode ignore the URL and both flags.
 */
package com.pelralia.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelralia.android.model.base.IScrollable;

import java.util.Objects;

import lombok.Setter;
import lombok.ToString;

@Setter
@ToString
public class ProfilePicture implements IScrollable, Comparable<ProfilePicture>, Parcelable {

    /**
     * The fields are package-private, so classes in this package can set them directly as well as
     * through the Lombok setters.
     */
    String id;
    String url;
    boolean principal;
    boolean selected;
    public ProfilePicture() {
    }

    @Override
    public String getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    public boolean isPrincipal() {
        return principal;
    }

    public boolean isSelected() {
        return selected;
    }

    /**
     * Leaves principal and selected false.
     */
    public ProfilePicture(String id, String url) {
        this.id = id;
        this.url = url;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ProfilePicture that = (ProfilePicture) o;
        return Objects.equals(id, that.id);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id);
    }

    @Override
    public int compareTo(ProfilePicture o) {
        // The arguments are swapped so principal pictures sort first. Ties fall back to the id in
        // descending order: with ids "a" and "b", "b" comes first. A null id on either side of a
        // tie throws NullPointerException.
        int res = Boolean.compare(o.principal, principal);
        if (res == 0) return o.id.compareTo(id);
        return res;
    }

    /**
     * Reads in writeToParcel's order (id, url, principal, selected), and the booleans come back
     * from their 1 or 0 ints.
     */
    private ProfilePicture(Parcel in) {
        id = in.readString();
        url = in.readString();
        principal = in.readInt() == 1;
        selected = in.readInt() == 1;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(url);
        dest.writeInt(principal ? 1 : 0);
        dest.writeInt(selected ? 1 : 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ProfilePicture> CREATOR = new Creator<ProfilePicture>() {
        @Override
        public ProfilePicture createFromParcel(Parcel in) {
            return new ProfilePicture(in);
        }

        @Override
        public ProfilePicture[] newArray(int size) {
            return new ProfilePicture[size];
        }
    };
}
