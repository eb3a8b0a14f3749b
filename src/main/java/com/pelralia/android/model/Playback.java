/*
 * Captures one playback snapshot: stream and track names, track id, artists, cover URL, two start
 * timestamps, the position and the duration. It travels between Android components as a Parcelable
 * and is filled through Lombok setters. There are two kinds of equality: equals and hashCode
 * compare the stream, track id, timestamps and position, while equalsPlayback compares the track
 * id only.
 */
package com.pelralia.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.pelralia.android.spotify.util.SpotifyHelper;

import java.util.Arrays;
import java.util.Objects;

import lombok.Setter;

@Setter
public class Playback implements Parcelable {

    private String streamName;
    private String trackId;
    private String trackName;
    private String albumArt;
    private String[] artists;

    private long spotStartedTimestamp;
    private long trackStartedTimestamp;
    private long currentMS;
    private long duration;

    /**
     * A new instance counts as paused until a setter changes it.
     */
    private boolean paused = true;

    public Playback() {
    }

    public String getAlbumArt() {
        return albumArt;
    }

    public String getStreamName() {
        return streamName;
    }

    public String getTrackId() {
        return trackId;
    }

    public String getTrackName() {
        return trackName;
    }

    public String[] getArtists() {
        return artists;
    }

    public long getCurrentMS() {
        return currentMS;
    }

    public long getDuration() {
        return duration;
    }

    public long getSpotStartedTimestamp() {
        return spotStartedTimestamp;
    }

    public long getTrackStartedTimestamp() {
        return trackStartedTimestamp;
    }

    /**
     * Reads in exactly the order writeToParcel writes, with artists before albumArt in both;
     * reordering only one side would shift every later value.
     */
    private Playback(Parcel in) {
        streamName = in.readString();
        trackId = in.readString();
        trackName = in.readString();
        artists = in.createStringArray();
        albumArt = in.readString();

        spotStartedTimestamp = in.readLong();
        trackStartedTimestamp = in.readLong();
        currentMS = in.readLong();
        duration = in.readLong();

        // The boolean travels as an int, 1 for true and 0 for false.
        paused = in.readInt() == 1;
    }

    public boolean isPaused() {
        return paused;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Playback> CREATOR = new Creator<Playback>() {
        @Override
        public Playback createFromParcel(Parcel in) {
            return new Playback(in);
        }

        @Override
        public Playback[] newArray(int size) {
            return new Playback[size];
        }
    };

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Playback playback = (Playback) o;
        // trackName, albumArt, artists, duration and paused are left out, so two snapshots that
        // differ only in those fields compare equal.
        return spotStartedTimestamp == playback.spotStartedTimestamp &&
                trackStartedTimestamp == playback.trackStartedTimestamp &&
                currentMS == playback.currentMS &&
                Objects.equals(streamName, playback.streamName) &&
                Objects.equals(trackId, playback.trackId);
    }

    public boolean isPodcast() {
        // A plain substring test, so an id with "show" anywhere in it counts; a null id gives
        // false.
        return trackId != null && trackId.contains("show");
    }

    /**
     * Matches on the track alone, whatever the stream or position; a null argument gives false.
     */
    public boolean equalsPlayback(Playback currentPlaying) {
        if (currentPlaying == null) return false;
        return Objects.equals(this.trackId, currentPlaying.trackId);
    }

    @Override
    public int hashCode() {
        // Hashes exactly the fields that equals compares, so equal snapshots always hash alike.
        return Objects.hash(streamName, trackId, spotStartedTimestamp, trackStartedTimestamp, currentMS);
    }

    @Override
    public String toString() {
        return "Playback{" +
                "streamName='" + streamName + '\'' +
                ", trackId='" + trackId + '\'' +
                ", trackName='" + trackName + '\'' +
                ", albumArt='" + albumArt + '\'' +
                ", artists=" + Arrays.toString(artists) +
                ", spotStartedTimestamp=" + spotStartedTimestamp +
                ", trackStartedTimestamp=" + trackStartedTimestamp +
                ", currentMS=" + currentMS +
                ", duration=" + duration +
                ", paused=" + paused +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(streamName);
        dest.writeString(trackId);
        dest.writeString(trackName);
        dest.writeStringArray(artists);
        dest.writeString(albumArt);

        dest.writeLong(spotStartedTimestamp);
        dest.writeLong(trackStartedTimestamp);

        dest.writeLong(currentMS);
        dest.writeLong(duration);

        dest.writeInt(paused ? 1 : 0);
    }

    /**
     * JsonIgnore keeps this derived value out of Jackson output.
     */
    @JsonIgnore
    public String getTrackArtistName() {
        return SpotifyHelper.getTrackArtistName(artists);
    }

    public boolean isPlaybackPaused() {
        // Also counts as paused once the position reaches the duration: with duration 180000 and
        // currentMS 180000, 0 <= 0 gives true even though paused is false. A default instance,
        // with duration 0, is paused either way.
        return paused || duration - currentMS <= 0;
    }
}
