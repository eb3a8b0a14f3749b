/*
 * Static helpers for the Spotify integration: building the code-flow authorization request and
 * checking the state it returns, converting between bare IDs, spotify: URIs and open.spotify.com
 * links, joining artist names, and launching or installing the Spotify app through intents.
 * getAuthenticationRequest must run before getVerifiedCode, because the check compares against the
 * state stored in a static field, and each new request overwrites it. A vote over genre names
 * picks a category ID, with a fixed fallback when nothing matches.
 */
package com.pelralia.android.spotify.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.pelralia.android.application.Playd;
import com.pelralia.android.graphql.model.GraphQLChangePlaybackInput;
import com.pelralia.android.spotify.GlobalsSpotify;
import com.pelralia.android.spotify.model.PlaylistTrack;
import com.spotify.android.appremote.api.ConnectionParams;
import com.spotify.protocol.mappers.jackson.JacksonMapper;
import com.spotify.protocol.types.Artist;
import com.spotify.sdk.android.auth.AuthorizationRequest;
import com.spotify.sdk.android.auth.AuthorizationResponse;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class SpotifyHelper {

	private static String TAG = SpotifyHelper.class.getSimpleName();
	
	/**
	 * Shared by the App Remote connection below and the authorization request, so both use the
	 * same client ID.
	 */
	private static final String CLIENT_ID = "YOUR_SPOTIFY_CLIENT_ID";
	private static final String REDIRECT_URI = "com.pelralia.android://callback";
	/**
	 * Built once when the class loads; showAuthView(true) lets the remote connection show its own
	 * authorization view, and Jackson maps the protocol's JSON.
	 */
	public static final ConnectionParams CONNECTIONS_PARAMS = 
	  new ConnectionParams.Builder(CLIENT_ID)				  
	  .setRedirectUri(REDIRECT_URI)
	  .showAuthView(true)
	  .setJsonMapper(JacksonMapper.create())
	  .build();

	/**
	 * Null until the first getAuthenticationRequest call; while null, getVerifiedCode returns null
	 * for any response.
	 */
	private static String state;

	/**
	 * Asks for an authorization code rather than a token, so the code still has to be exchanged,
	 * as getSpotifyToken takes it; setShowDialog(true) asks for the consent dialog every time.
	 */
	public static AuthorizationRequest getAuthenticationRequest() {

		AuthorizationRequest.Builder builder = new AuthorizationRequest.Builder(CLIENT_ID,
				AuthorizationResponse.Type.CODE, REDIRECT_URI);

		builder.setScopes(GlobalsSpotify.SCOPE);
		// A new random state for each request; getVerifiedCode takes only a response that returns it.
		builder.setState(state = UUID.randomUUID().toString());
		builder.setShowDialog(true);

		return builder.build();
	}

	/**
	 * The response's code, or null when the response does not carry the state of the last request.
	 */
	public static String getVerifiedCode(AuthorizationResponse response) {
		// Testing state for null first avoids calling equals on an unset field; a response with a
		// null state never matches.
		return state != null && state.equals(response.getState()) ? response.getCode() : null;
	}

	/**
	 * Keeps what follows the last colon, so spotify:track:abc becomes abc; a colon-free ID comes
	 * back unchanged, and null gives a marker string instead of null.
	 */
	public static String trimTrackId(String trackId) {
		if (trackId == null) {
			return "trackId_was_null";
		} else if (trackId.contains(":")) {
			return trackId.substring(trackId.lastIndexOf(":")+1);
		} else {
			return trackId;
		}
	}

	/**
	 * Inverse of trimTrackId: abc becomes spotify:track:abc, while anything holding a colon is
	 * taken as a full URI and returned as is.
	 */
	public static String completeTrackId(String trackId) {
		if (trackId == null) {
			return "trackId_was_null";
		} else if (trackId.contains(":")) {
			return trackId;
		} else {
			return "spotify:track:" + trackId;
		}
	}

	/**
	 * context supplies the URI type, so ("abc", "episode") gives spotify:episode:abc; a null
	 * context falls back to the track form.
	 */
	public static String completeTrackId(String trackId, String context) {
		if (context == null) {
			return completeTrackId(trackId);
		}
		if (trackId == null) {
			return "trackId_was_null";
		} else if (trackId.contains(":")) {
			return trackId;
		} else {
			return "spotify:" + context.concat(":").concat(trackId);
		}
	}

	public static String completePlaylistId(String playlistId) {
		if (playlistId == null) {
			return "playlistId_was_null";
		} else if (playlistId.contains(":")) {
			return playlistId;
		} else {
			return "spotify:playlist:" + playlistId;
		}
	}

	/**
	 * link must not be null; only the exact https prefix counts, so a link with another prefix
	 * gives false.
	 */
	public static boolean isSpotifyTrackLink(String link) {
		return link.startsWith("https://open.spotify.com/track/");
	}

	/**
	 * A plain substring test over the whole link, so show or episode anywhere in it, even inside
	 * an ID, gives true.
	 */
	public static boolean isPodcastOrShow(String link) {
		return (link.contains("show") || link.contains("episode"));
	}

	public static String spotifyLinkToTrackId(String trackLink) {
		String delimiter = "https://open.spotify.com/track/";
		return spotifyLinkToId(trackLink, delimiter);
	}

	public static String spotifyLinkToPlaylistId(String playlistLink) {
		String delimiter = "https://open.spotify.com/playlist/";
		return spotifyLinkToId(playlistLink, delimiter);
	}

	/**
	 * Returns null for a null link or when the delimiter is absent; any text before the delimiter
	 * is skipped.
	 */
	public static String spotifyLinkToId(String link, String delimiter) {
		if (link == null) {
			return null;
		}

		int beginIndex = link.indexOf(delimiter);
		if (beginIndex < 0) {
			return null;
		}

		link = link.substring(beginIndex);
		String id = link.substring(delimiter.length());

		// the id ends at the first character that is neither a digit nor a letter
		for (int i = 0; i < id.length(); i++) {
			char c = id.charAt(i);
			if (!Character.isDigit(c) && !Character.isLetter(c)) {
				id = id.substring(0, i);
				break;
			}
		}

		return id;
	}

	/**
	 * Null input gives an empty list rather than null; each artist keeps its name and URI, in
	 * input order.
	 */
	public static List<GraphQLChangePlaybackInput.Artist> convertArtists(List<com.spotify.protocol.types.Artist> spotifyArtists) {
		List<GraphQLChangePlaybackInput.Artist> artists = new ArrayList<>();
		if (spotifyArtists == null) return artists;
		for (com.spotify.protocol.types.Artist a: spotifyArtists) {
			artists.add(new GraphQLChangePlaybackInput.Artist(a.name, a.uri));
		}
		return artists;
	}

	/**
	 * Names keep the list's order; a null list gives an empty array.
	 */
	public static String[] getSpotifyArtistNames(List<com.spotify.protocol.types.Artist> artists) {
		if (artists == null) return new String[0];
		String[] playdArtists = new String[artists.size()];
		for (int i = 0; i < playdArtists.length; i++) {
			playdArtists[i] = artists.get(i).name;
		}
		return playdArtists;
	}

	public static String[] getArtistNames(List<com.pelralia.android.spotify.model.Artist> artists) {
		if (artists == null) return new String[0];
		String[] playdArtists = new String[artists.size()];
		for (int i = 0; i < playdArtists.length; i++) {
			playdArtists[i] = artists.get(i).getName();
		}
		return playdArtists;
	}

	/**
	 * Joins names with ", " and then cuts the trailing separator; the early return for an empty
	 * list guarantees two characters to drop, and a null name appears as the text null.
	 */
	public static String getTrackSpotifyArtistName(
			List<com.spotify.protocol.types.Artist> artists) {
		if (artists == null || artists.isEmpty()) {
			return "";
		}
		
		StringBuilder sb = new StringBuilder();
		
		for (com.spotify.protocol.types.Artist a : artists) {
			sb.append(a.name).append(", ");
		}
		
		String temp = sb.substring(0, sb.length() - 2);
		return temp;
	}
	
	/**
	 * Same joining as getTrackSpotifyArtistName, reading names through getName on the app's own
	 * artist model.
	 */
	public static String getTrackArtistName(List<com.pelralia.android.spotify.model.Artist> artists) {
		if (artists == null || artists.isEmpty()) {
			return "";
		}
		
		StringBuilder sb = new StringBuilder();
		
		for (com.pelralia.android.spotify.model.Artist a : artists) {
			sb.append(a.getName()).append(", ");
		}
		
		String temp = sb.substring(0, sb.length() - 2);
		return temp;
	}
	
	/**
	 * @return artist names concatenated with comma and whitespace
	 */
	public static String getTrackArtistName(String[] artists) {
		if (artists == null) {
			return "";
		}
		
		StringBuilder sb = new StringBuilder();
		
		for (String name : artists) {
			sb.append(name).append(", ");
		}
		
		String temp = sb.toString();
		
		// An empty array leaves the builder empty, so this returns before cutting two characters
		// that do not exist.
		if (temp.isEmpty()) {
			return "";
		}
		
		return sb.substring(0, sb.length() - 2);
	}
	
	/**
	 * Returns the first non-empty preview URL in list order, or null when the list is null or no
	 * track has one.
	 */
	public static String getPlaylistAudioPreviewUrl(
			List<PlaylistTrack> playlistTracks) {
		if (playlistTracks == null) {
			return null;
		}
		
		for (PlaylistTrack playlistTrack : playlistTracks) {
			if (playlistTrack.getPreviewUrl() != null
					&& !playlistTrack.getPreviewUrl().isEmpty()) {
				return playlistTrack.getPreviewUrl();
			}
		}
		
		return null;
	}

	/**
	 * The lookup throws when the Spotify package is absent, which yields false; spotifyInstalled
	 * is never changed, so !spotifyInstalled returns true when the lookup succeeds.
	 */
	public static boolean isSpotifyInstalled() {
		PackageManager pm = Playd.context().getPackageManager();
		boolean spotifyInstalled = false;
		try {
			pm.getPackageInfo("com.spotify.music", 0);
			return !spotifyInstalled;
		} catch (PackageManager.NameNotFoundException e) {
			return spotifyInstalled;
		}
	}
	
	/**
	 * spotifyId is parsed as the intent's URI, so it must be a full URI such as completeTrackId
	 * produces; the referrer extra names this app, and any exception on start is caught and
	 * ignored.
	 */
	public static void openContentInSpotify(Context context, String spotifyId) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(spotifyId));
		intent.putExtra(Intent.EXTRA_REFERRER, Uri.parse("android-app://" + context.getPackageName()));
		try {
			context.startActivity(intent);
		} catch (Exception e) {
		}
	}

	/**
	 * Returns without effect when the package manager has no launch intent for Spotify, for
	 * example when it is not installed.
	 */
	public static void openSpotify(final Activity activity) {
		PackageManager packageManager = activity.getPackageManager();
		Intent launchIntent = packageManager
				.getLaunchIntentForPackage("com.spotify.music");
		if (launchIntent == null) {
			return;
		}
		try {
			activity.startActivity(launchIntent);
		} catch (Exception e) {
		}
	}

	/**
	 * Tries the store's market: URI first and, only if no activity handles it, the web page for
	 * the same listing; a failure there is ignored.
	 */
	public static void installSpotify(final Context context) {
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.spotify.music"));
			context.startActivity(intent);
		} catch (ActivityNotFoundException anfe) {
			try {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.spotify.music"));
				context.startActivity(intent);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * genreList must not be null. Each genre casts at most one vote, for the first rule whose text
	 * it contains, so order matters: k-pop is tested before pop, and indie pop counts as pop, not
	 * indie_alt.
	 */
	public static String getFavouriteCategoryIdFromGenreList(Collection<String> genreList) {
		Map<String, Integer> votes = new HashMap<>();
		for (String genre: genreList) {
			String vote = null;

			if (genre.contains("k-pop")) {
				vote = "kpop";
			} else if (genre.contains("pop")) {
				vote = "pop";
			} else if (genre.contains("hiphop") || genre.contains("hip hop")) {
				vote = "hiphop";
			} else if (genre.contains("electro") || genre.contains("electronic") || genre.contains("dance")) {
				vote = "edm_dance";
			} else if (genre.contains("indie")) {
				vote = "indie_alt";
			} else if (genre.contains("alternative")) {
				vote = "alternative";
			} else if (genre.contains("rock")) {
				vote = "rock";
			} else if (genre.contains("classical") || genre.contains("orchestra")) {
				vote = "classical";
			} else if (genre.contains("jazz")) {
				vote = "jazz";
			} else if (genre.contains("r-n-b")) {
				vote = "rnb";
			} else if (genre.contains("soul")) {
				vote = "soul";
			} else if (genre.contains("funk")) {
				vote = "funk";
			} else if (genre.contains("folk")) {
				vote = "roots";
			} else if (genre.contains("country")) {
				vote = "country";
			} else if (genre.contains("latin")) {
				vote = "latin";
			} else if (genre.contains("blues")) {
				vote = "blues";
			} else if (genre.contains("metal")) {
				vote = "metal";
			} else if (genre.contains("punk")) {
				vote = "punk";
			} else if (genre.contains("afro")) {
				vote = "afro";
			}

			if (vote != null) {
				Integer count = votes.get(vote);
				// The first vote for a key stores 0 and each later one adds 1, so every count is
				// one below the true number; with pop twice and rock once, pop holds 1 and rock 0,
				// and the ranking is unchanged.
				votes.put(vote,	(count == null) ? 0 : count + 1);
			}
		}

		String winner = null;
		int max = 0;

		Iterator<Map.Entry<String, Integer>> iterator = votes.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry<String,Integer> pair = iterator.next();
			// <= lets a later entry with an equal count take over, so ties go to whichever key
			// HashMap iteration reaches last, not to input order; starting max at 0 lets any voted
			// key win.
			if (max <= pair.getValue()) {
				max = pair.getValue();
				winner = pair.getKey();
			}
		}

		// winner stays null only when no genre matched any rule, including an empty collection.
		if (winner == null) {
			return getFallbackMusicCategoryId();
		} else {
			return winner;
		}
		}

	/**
	 * Example: position 5000, timestamp 2000 and paused 1000 give 6000, while 1000 + 0 - 3000 is
	 * clamped to 0.
	 */
	public static long calculatePlaybackPosition(long currentPlaybackPosition, long currentPlaybackTimestamp, long pausedDuration) {
		// never returns a negative position
		long playbackPositionFiltered = currentPlaybackPosition + currentPlaybackTimestamp - pausedDuration;
		return (playbackPositionFiltered < 0) ? 0 : playbackPositionFiltered;
	}

	/**
	 * Also the result of getFavouriteCategoryIdFromGenreList when no genre matched any rule.
	 */
	public static String getFallbackMusicCategoryId() {
		return "popculture";
	}

}
