/*
 * Serializable input describing the playback state of a stream: track and album identifiers and
 * names, artists, country code, position, duration, start time and pause flag. equals and hashCode
 * cover all twelve fields, so a change in position or timestamp alone makes two snapshots unequal.
 */
package com.pelralia.android.graphql.model;

import java.io.Serializable;
import java.util.List;
import java.util.Objects;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@ToString
@NoArgsConstructor
@AllArgsConstructor
@Getter
@Setter
public class GraphQLChangePlaybackInput implements Serializable {
	private String streamName;
	private String trackURI;
	private String trackName;
	private String albumURI;
	private String albumName;
	private String albumImage;
	private String streamCountryCode;
	private List<Artist> artists;
	private long currentMS;
	private long duration;
	private long trackStartedTimestamp;
	private boolean paused;

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null || getClass() != o.getClass())
			return false;
		GraphQLChangePlaybackInput input = (GraphQLChangePlaybackInput) o;
		// Primitive fields are compared with ==, and object fields with null-tolerant
		// Objects.equals. The artists lists compare element by element through Artist's generated
		// equals.
		return currentMS == input.currentMS
				&& duration == input.duration
				&& trackStartedTimestamp == input.trackStartedTimestamp
				&& Objects.equals(streamName, input.streamName)
				&& Objects.equals(trackURI, input.trackURI)
				&& Objects.equals(trackName, input.trackName)
				&& Objects.equals(albumURI, input.albumURI)
				&& Objects.equals(albumName, input.albumName)
				&& Objects.equals(albumImage, input.albumImage)
				&& Objects.equals(streamCountryCode, input.streamCountryCode)
				&& paused == input.paused
				&& Objects.equals(artists, input.artists);
	}

	@Override
	public int hashCode() {
		// Hashes the same twelve fields that equals compares, which keeps the two consistent.
		return Objects.hash(streamName, trackURI, trackName, albumURI, albumName, albumImage, streamCountryCode,
				artists, currentMS, trackStartedTimestamp, duration, paused);
	}

	/**
	 * Pair of artist name and URI. Its Lombok equality lets artist lists compare by content.
	 */
	@Getter
	@Setter
	@ToString
	@AllArgsConstructor
	@EqualsAndHashCode
	public static class Artist implements Serializable {
		private String name;
		private String uri;
	}
}
