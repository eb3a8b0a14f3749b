/*
 * Models one stream's event log so it can cross Android component boundaries as a Parcel. A
 * Protocol holds an array of Event records together with the spot name, the stream's start
 * timestamp and the stream id. Each type writes its fields in a fixed order and rebuilds itself
 * through its CREATOR by reading them back in that same order. Equality and hashing use only the
 * stream id.
 */
package com.pelralia.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelralia.android.spotify.model.Artist;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import lombok.Data;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@NoArgsConstructor
@Getter
@ToString
public class Protocol implements Parcelable {


    @Setter
    private Event[] events;

    @Setter
    private String spotName;

    @Setter
    private long spotStartedTimestamp;

    @Setter
    private String streamId;

    @NoArgsConstructor
    @Data
    public static class Event implements Parcelable {

        @Setter
        private String timestamp;

        @Setter
        private EventType type;

        @Setter
        private long currentMS;
        @Setter
        private String spotName;
        @Setter
        private String trackURI;
        @Setter
        private String trackName;
        @Setter
        private String albumURI;
        @Setter
        private String albumName;
        @Setter
        private String albumImage;
        @Setter
        private List<Artist> artists;
        @Setter
        private long trackStartedTimestamp;
        @Setter
        private String username;

        /**
         * Reads fields in exactly the order writeToParcel writes them. Parcels are untyped, so
         * moving or dropping one read shifts every later value into the wrong field.
         */
        private Event(Parcel in) {
            timestamp = in.readString();
            type = (EventType) in.readSerializable();
            currentMS = in.readLong();
            spotName = in.readString();
            trackURI = in.readString();
            trackName = in.readString();
            albumURI = in.readString();
            albumName = in.readString();
            albumImage = in.readString();
            // readList adds into a list it is given, so an empty list has to exist before the
            // call.
            artists = new ArrayList<>();
            in.readList(artists, Artist.class.getClassLoader());
            trackStartedTimestamp = in.readLong();
            username = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(timestamp);
            // The enum is written as a Serializable, which pairs with the readSerializable cast in
            // the Parcel constructor.
            dest.writeSerializable(type);
            dest.writeLong(currentMS);
            dest.writeString(spotName);
            dest.writeString(trackURI);
            dest.writeString(trackName);
            dest.writeString(albumURI);
            dest.writeString(albumName);
            dest.writeString(albumImage);
            dest.writeList(artists);
            dest.writeLong(trackStartedTimestamp);
            dest.writeString(username);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Parcel calls this to rebuild an Event. newArray supplies typed arrays for array reads.
         */
        public static final Creator<Event> CREATOR = new Creator<Event>() {
            @Override
            public Event createFromParcel(Parcel in) {
                return new Event(in);
            }

            @Override
            public Event[] newArray(int size) {
                return new Event[size];
            }
        };
    }

    /**
     * Mirrors writeToParcel: events first, then spotName, spotStartedTimestamp and streamId.
     */
    private Protocol(Parcel in) {
        // readParcelableArray returns a Parcelable[], so copy it into an Event[]
        Parcelable[] parcelables = in.readParcelableArray(Event.class.getClassLoader());
        // Arrays.copyOf with Event[].class turns the returned Parcelable[] into a real Event[],
        // keeping its length. A null array stays null.
        events = parcelables == null ? null : Arrays.copyOf(parcelables, parcelables.length, Event[].class);
        spotName = in.readString();
        spotStartedTimestamp = in.readLong();
        streamId = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Events are written first because the constructor reads them first. The flags are passed
        // down to each Event.
        dest.writeParcelableArray(events, flags);
        dest.writeString(spotName);
        dest.writeLong(spotStartedTimestamp);
        dest.writeString(streamId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Protocol> CREATOR = new Creator<Protocol>() {
        @Override
        public Protocol createFromParcel(Parcel in) {
            return new Protocol(in);
        }

        @Override
        public Protocol[] newArray(int size) {
            return new Protocol[size];
        }
    };

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The exact-class check keeps a subclass instance from equalling a Protocol.
        if (o == null || getClass() != o.getClass()) return false;
        Protocol protocol = (Protocol) o;
        // Two Protocols with the same streamId are equal even if their events differ, and two with
        // null streamIds are also equal.
        return Objects.equals(streamId, protocol.streamId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(streamId);
    }

    /**
     * These values are parcelled by enum serialization, so renaming one breaks reading parcels
     * written under the old name.
     */
    public enum EventType {CHANGED_PLAYBACK, CHANGED_SPOTNAME, JOINED_STREAM, LEFT_STREAM, MESSAGE, STARTED_STREAM, STOPPED_STREAM}
}
