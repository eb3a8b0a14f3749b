/*
 * A playlist item extended with the track's start time, the position reached and its duration,
 * made Parcelable so it can pass between Android components. Lombok generates the accessors and an
 * equality that adds these three fields to the inherited comparison by playlist index.
 */
package com.pelralia.android.model.feeditems;

import android.os.Parcel;
import android.os.Parcelable;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class PastPlaybackItem extends PlaylistItem implements Parcelable {
    private long trackStartedTimestamp;
    private long currentMS;
    private long duration;

    public PastPlaybackItem() { }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Fields are written in a fixed order that the private Parcel constructor reads back exactly,
     * so a field added or moved must change both. isPlaying and albumArt are not written, so a
     * recreated item has them null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.trackId);
        dest.writeString(this.trackName);
        dest.writeStringArray(this.artists);
        dest.writeString(this.albumImageUri);
        dest.writeLong(this.trackStartedTimestamp);
        dest.writeLong(this.currentMS);
        dest.writeLong(this.duration);
        dest.writeInt(this.playlistIndex);
    }

    private PastPlaybackItem(Parcel in) {
        this.trackId = in.readString();
        this.trackName = in.readString();
        this.artists = in.createStringArray();
        this.albumImageUri = in.readString();
        this.trackStartedTimestamp = in.readLong();
        this.currentMS = in.readLong();
        this.duration = in.readLong();
        this.playlistIndex = in.readInt();
    }

    public static final Creator<PastPlaybackItem> CREATOR = new Creator<PastPlaybackItem>() {
        @Override
        public PastPlaybackItem[] newArray(int size) {
            return new PastPlaybackItem[size];
        }

        @Override
        public PastPlaybackItem createFromParcel(Parcel source) {
            return new PastPlaybackItem(source);
        }
    };
}
