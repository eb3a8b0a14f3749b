/*
 * Models a user's loop for scrolling lists and for passing between Android components. Jackson
 * fills the plain fields from JSON, and principalImage is unpacked into profileImage. Fields
 * marked JsonIgnore hold client-side state that is set through setters. writeToParcel and the
 * private Parcel constructor carry every field except observableAlbumArt, and both must keep the
 * same order because a Parcel is read back by position. Identity rests on getId, which prefixes
 * the raw id, together with positionInStoryLoop.
 */
package com.pelralia.android.model.loops;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.pelralia.android.application.Playd;
import com.pelralia.android.model.base.IScrollable;
import com.pelralia.android.spotify.model.PlaylistTrack;

import io.reactivex.subjects.BehaviorSubject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kotlin.Triple;

public class Loop implements IScrollable, Parcelable {

    /**
     * Raw id as received. getId returns it with a "loop_" prefix, so a null id yields "loop_null"
     * rather than failing.
     */
    private String id;
    private String username;
    private boolean famous;
    private String profileImage;
    private String playdListId;
    /**
     * Kept as a formatted string. The constructor that takes a long converts a Unix timestamp into
     * this form through the app's date-time manager.
     */
    private String playdListStartedTimestamp;

    /**
     * Jackson skips the fields from here down in both directions. Only setters or the Parcel
     * constructor fill them.
     */
    @JsonIgnore
    private String subtext;

    @JsonIgnore
    private int backgroundColor;

    @JsonIgnore
    private List<PlaylistTrack> trackList;

    @JsonIgnore
    private PlaylistTrack currentTrack;

    @JsonIgnore
    private boolean myLoop;

    @JsonIgnore
    private List<String> musicGenres;

    @JsonIgnore
    private String currentArtistId;

    @JsonIgnore
    private int favouriteGenresInterceptions;

    /**
     * Part of equals, so the same loop at two positions counts as two distinct items while still
     * sharing a hash code.
     */
    @JsonIgnore
    private int positionInStoryLoop;

    /**
     * This initializer runs for every constructor, including the Parcel one. An unparcelled Loop
     * therefore gets a new empty subject, never the original's subscribers or last value.
     */
    @JsonIgnore
    private BehaviorSubject<Triple<String, String, String>> observableAlbumArt = BehaviorSubject.create();

    public static final Creator<Loop> CREATOR = new Creator<Loop>() {
        @Override
        public Loop createFromParcel(Parcel in) {
            return new Loop(in);
        }

        @Override
        public Loop[] newArray(int size) {
            return new Loop[size];
        }
    };

    public Loop() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Adding or moving a field in one
     * place without the other shifts every later read.
     */
    private Loop(Parcel in) {
        id = in.readString();
        username = in.readString();
        subtext = in.readString();
        backgroundColor = in.readInt();
        // Booleans travel as ints: 1 is true and any other value is false.
        famous = in.readInt() == 1;
        profileImage = in.readString();
        playdListId = in.readString();
        playdListStartedTimestamp = in.readString();
        // readList and readStringList append into an existing list, so each target list has to
        // exist before the read.
        if (trackList == null) {
            trackList = new ArrayList<>();
        }
        in.readList(trackList, PlaylistTrack.class.getClassLoader());
        // A null currentTrack written by writeParcelable comes back as null.
        currentTrack = in.readParcelable(PlaylistTrack.class.getClassLoader());
        myLoop = in.readInt() == 1;
        if (musicGenres == null) {
            musicGenres = new ArrayList<>();
        }
        in.readStringList(musicGenres);
        currentArtistId = in.readString();
        favouriteGenresInterceptions = in.readInt();
        positionInStoryLoop = in.readInt();
    }

    public Loop(String id, String username, boolean famous, String profileImage, String playdListId, long playdListStartedTimestamp) {
        this.id = id;
        this.username = username;
        this.famous = famous;
        this.profileImage = profileImage;
        this.playdListId = playdListId;
        // Depends on Playd.graph() being reachable at construction time. The long is turned into
        // the string form stored in this field.
        this.playdListStartedTimestamp = Playd.graph().getDateTimeManager()
                .parseUnixTimestampToTimestampString(playdListStartedTimestamp);
    }

    public BehaviorSubject<Triple<String, String, String>> getObservableAlbumArt() {
        return observableAlbumArt;
    }

    // Takes the profile image from the "url" entry of the nested principalImage object.
    @JsonProperty("principalImage")
    private void unpackNameFromNestedObject(Map<String, String> principalImage) {
        // A null object leaves profileImage as it was. A map without a "url" entry sets it to
        // null.
        if (principalImage != null) {
            this.profileImage = principalImage.get("url");
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;

        if (o == null || getClass() != o.getClass())
            return false;

        Loop loop = (Loop) o;
        // Compares prefixed ids, which cannot throw even when id is null, plus the story position.
        // hashCode uses only id, so equal loops always share a hash.
        return getId().equals(loop.getId()) && positionInStoryLoop == loop.positionInStoryLoop;
    }

    @Override
    public int hashCode() {
        return Objects.hash(id);
    }

    /**
     * Active only when both the list id and its start timestamp are set. Either one being null, as
     * on a fresh no-arg Loop, gives false.
     */
    public boolean isActive() {
        return playdListId != null && playdListStartedTimestamp != null;
    }

    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public void setCurrentArtistId(String currentArtistId) {
        this.currentArtistId = currentArtistId;
    }

    public void setCurrentTrack(PlaylistTrack currentTrack) {
        this.currentTrack = currentTrack;
    }

    public void setFamous(boolean famous) {
        this.famous = famous;
    }

    public void setFavouriteGenresInterceptions(int favouriteGenresInterceptions) {
        this.favouriteGenresInterceptions = favouriteGenresInterceptions;
    }

    @Override
    public String getId() {
        // For id "42" this returns "loop_42". equals and toString both use this prefixed form.
        return "loop_" + id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setMusicGenres(List<String> musicGenres) {
        this.musicGenres = musicGenres;
    }

    public void setMyLoop(boolean myLoop) {
        this.myLoop = myLoop;
    }

    public void setObservableAlbumArt(BehaviorSubject<Triple<String, String, String>> observableAlbumArt) {
        this.observableAlbumArt = observableAlbumArt;
    }

    public void setPlaydListId(String playdListId) {
        this.playdListId = playdListId;
    }

    public void setPlaydListStartedTimestamp(String playdListStartedTimestamp) {
        this.playdListStartedTimestamp = playdListStartedTimestamp;
    }

    public void setPositionInStoryLoop(int positionInStoryLoop) {
        this.positionInStoryLoop = positionInStoryLoop;
    }

    public void setProfileImage(String profileImage) {
        this.profileImage = profileImage;
    }

    public void setSubtext(String subtext) {
        this.subtext = subtext;
    }

    public void setTrackList(List<PlaylistTrack> trackList) {
        this.trackList = trackList;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String toString() {
        // Prints the prefixed id from getId rather than the raw field, and shows the album-art
        // subject itself rather than its value.
        return "Loop(id=" + this.getId() + ", username=" + this.getUsername() + ", famous=" + this.isFamous() + ", profileImage=" + this.getProfileImage() + ", playdListId=" + this.getPlaydListId() + ", playdListStartedTimestamp=" + this.getPlaydListStartedTimestamp() + ", subtext=" + this.getSubtext() + ", backgroundColor=" + this.getBackgroundColor() + ", trackList=" + this.getTrackList() + ", currentTrack=" + this.getCurrentTrack() + ", myLoop=" + this.isMyLoop() + ", musicGenres=" + this.getMusicGenres() + ", currentArtistId=" + this.getCurrentArtistId() + ", favouriteGenresInterceptions=" + this.getFavouriteGenresInterceptions() + ", positionInStoryLoop=" + this.getPositionInStoryLoop() + ", observableAlbumArt=" + this.getObservableAlbumArt() + ")";
    }

    public String getUsername() {
        return this.username;
    }

    public boolean isFamous() {
        return this.famous;
    }

    public String getProfileImage() {
        return this.profileImage;
    }

    public String getPlaydListId() {
        return this.playdListId;
    }

    public String getPlaydListStartedTimestamp() {
        return this.playdListStartedTimestamp;
    }

    public String getSubtext() {
        return this.subtext;
    }

    public int getBackgroundColor() {
        return this.backgroundColor;
    }

    public List<PlaylistTrack> getTrackList() {
        return this.trackList;
    }

    public PlaylistTrack getCurrentTrack() {
        return this.currentTrack;
    }

    public boolean isMyLoop() {
        return this.myLoop;
    }

    public List<String> getMusicGenres() {
        return this.musicGenres;
    }

    public String getCurrentArtistId() {
        return this.currentArtistId;
    }

    public int getFavouriteGenresInterceptions() {
        return this.favouriteGenresInterceptions;
    }

    public int getPositionInStoryLoop() {
        return this.positionInStoryLoop;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Write order must mirror the Parcel constructor exactly. observableAlbumArt is left out,
        // so it does not survive parcelling.
        parcel.writeString(id);
        parcel.writeString(username);
        parcel.writeString(subtext);
        parcel.writeInt(backgroundColor);
        parcel.writeInt(famous ? 1 : 0);
        parcel.writeString(profileImage);
        parcel.writeString(playdListId);
        parcel.writeString(playdListStartedTimestamp);
        // writeList writes each track as a generic value and pairs with readList on the reading
        // side. writeParcelable passes the same flags on for currentTrack.
        parcel.writeList(trackList);
        parcel.writeParcelable(currentTrack, i);
        parcel.writeInt(myLoop ? 1 : 0);
        parcel.writeStringList(musicGenres);
        parcel.writeString(currentArtistId);
        parcel.writeInt(favouriteGenresInterceptions);
        parcel.writeInt(positionInStoryLoop);
    }

}
