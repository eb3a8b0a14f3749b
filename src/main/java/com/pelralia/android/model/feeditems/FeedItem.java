/*
 * Models one feed entry for a stream: the streamer, stream details and flags, a start timestamp, a
 * location array and a Playback. Jackson fills the plain fields. The @JsonIgnore fields hold
 * display values such as spans and Rx streams, which are set later and are never parceled.
 * Parcelable carries the stored fields between Android components, and compareTo gives the feed
 * order.
 */
package com.pelralia.android.model.feeditems;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.Spannable;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.pelralia.android.model.Playback;
import com.pelralia.android.model.base.IScrollable;

import io.reactivex.Observable;
import io.reactivex.subjects.BehaviorSubject;

import java.util.Objects;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class FeedItem implements IScrollable, Parcelable, Comparable<FeedItem> {
  private String id, username, userProfilePic, creationDate, streamCountryCode, languageCode, streamId, streamToken,
      streamName, streamCoverUrl;

  private boolean famous, suggested, live, playdPlus, recording, recordingMuted;

  private long streamStartedTimestamp;

  private double[] loc;

  private Playback playback;

  /**
   * Starts at -1, is deprecated, is skipped by Jackson and is not parceled.
   */
  @JsonIgnore @Deprecated private int playlistIndex = -1;

  @JsonIgnore
  private Spannable usernameSubtext, distance;

  @JsonIgnore
  private Observable<Spannable> playbackInformation, playbackInformationTrack;

  @JsonIgnore
  private BehaviorSubject<FeedItemLiveListener> liveListener;

  @JsonIgnore
  private Observable<Spannable> time;

  @JsonIgnore
  private Observable<Boolean> isRecording;

  @JsonIgnore
  private BehaviorSubject<Boolean> isPlaying;

  @JsonIgnore private String countryImage, languageName;

  public static final Parcelable.Creator<FeedItem> CREATOR = new Parcelable.Creator<FeedItem>() {
    @Override
    public FeedItem createFromParcel(Parcel source) {
      return new FeedItem(source);
    }

    @Override
    public FeedItem[] newArray(int size) {
      return new FeedItem[size];
    }
  };

  /**
   * Reads in exactly writeToParcel's order: nine strings, six 1/0 ints turned into booleans, the
   * timestamp, the double array and the Playback. The streamToken field and all ignored fields are
   * not carried, so they stay null, and playlistIndex stays -1.
   */
  private FeedItem(Parcel in) {
    id = in.readString();
    username = in.readString();
    userProfilePic = in.readString();
    creationDate = in.readString();
    streamCountryCode = in.readString();
    languageCode = in.readString();
    streamId = in.readString();
    streamName = in.readString();
    streamCoverUrl = in.readString();

    famous = in.readInt() == 1;
    suggested = in.readInt() == 1;
    live = in.readInt() == 1;
    playdPlus = in.readInt() == 1;
    recording = in.readInt() == 1;
    recordingMuted = in.readInt() == 1;

    streamStartedTimestamp = in.readLong();

    loc = in.createDoubleArray();

    // Passes Playback's class loader so the nested Parcelable class can be resolved while
    // unparceling.
    playback = in.readParcelable(Playback.class.getClassLoader());
  }

  public FeedItem(String username) {
    this.username = username;
  }

  @Override
  public String getId() {
    // Falls back to username when id is null, so an item built with FeedItem(String) returns its
    // username.
    return id == null ? username : id;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(id);
    dest.writeString(username);
    dest.writeString(userProfilePic);
    dest.writeString(creationDate);
    dest.writeString(streamCountryCode);
    dest.writeString(languageCode);
    dest.writeString(streamId);
    dest.writeString(streamName);
    dest.writeString(streamCoverUrl);

    dest.writeInt(famous ? 1 : 0);
    dest.writeInt(suggested ? 1 : 0);
    dest.writeInt(live ? 1 : 0);
    dest.writeInt(playdPlus ? 1 : 0);
    dest.writeInt(recording ? 1 : 0);
    dest.writeInt(recordingMuted ? 1 : 0);

    dest.writeLong(streamStartedTimestamp);

    dest.writeDoubleArray(loc);

    dest.writeParcelable(playback, flags);
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    FeedItem feedItem = (FeedItem) o;
    return Objects.equals(id, feedItem.id) &&
        Objects.equals(playbackInformation, feedItem.playbackInformation) &&
        Objects.equals(liveListener, feedItem.liveListener) &&
        Objects.equals(time, feedItem.time) &&
        Objects.equals(isRecording, feedItem.isRecording) &&
        Objects.equals(isPlaying, feedItem.isPlaying);
  }

  @Override
  public int hashCode() {
    return Objects.hash(id);
  }

  @Override
  public int compareTo(FeedItem o) {
    int suggestedCompare = Boolean.compare(o.suggested, suggested);

    if (suggestedCompare == 0) {
      int streamTimeCompare = Long.compare(o.streamStartedTimestamp, streamStartedTimestamp);

      if (streamTimeCompare == 0) return o.username.compareTo(username);
      else return streamTimeCompare;
    } else return suggestedCompare;
  }
}
