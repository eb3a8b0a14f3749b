/*
 * Retrofit calls against Spotify Web API paths under v1, each taking the full Authorization header
 * value from the caller and returning a Call that runs only when the caller executes or enqueues
 * it. Paged endpoints take limit and offset query values, and several take a market or country
 * code. The playlist path v1/playlists/{playlist_id} is mapped twice, to PlaylistItemsDTO and to
 * SpotifyPlaylist. Which model is parsed depends on the method called, and the fields filter
 * decides which properties the JSON carries.
 */
package com.pelralia.android.spotify.repositories.controller;

import com.pelralia.android.spotify.model.ArtistDTO;
import com.pelralia.android.spotify.model.FeaturedPlaylistsDTO;
import com.pelralia.android.spotify.model.PlaylistDTO;
import com.pelralia.android.spotify.model.PlaylistItemsDTO;
import com.pelralia.android.spotify.model.SearchResultDTO;
import com.pelralia.android.spotify.model.SpotifyPlaylist;
import com.pelralia.android.spotify.model.SpotifyPlaylistPagingResponse;
import com.pelralia.android.spotify.model.SpotifyUser;
import com.pelralia.android.spotify.model.TrackPreview;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface ISpotifyWebApiController {

	@Headers({ "Accept: application/json", "Content-Type: application/json" })
	@GET("v1/me")
	Call<SpotifyUser> getMe(@Header("Authorization") String authorization);

	/**
	 * userId fills the {user_id} segment; with limit 20, offset 0 gives the first page and offset
	 * 20 the next.
	 */
	@GET("v1/users/{user_id}/playlists")
	@Headers({ "Accept: application/json", "Content-Type: application/json" })
	Call<SpotifyPlaylistPagingResponse> getPlaylistsOfUser(
			@Header("Authorization") String authorization,
			@Path("user_id") String userId, @Query("limit") int limit,
			@Query("offset") int offset);

	/**
	 * Same path and query values as getPlaylistOverview; only the response type differs, so the
	 * fields filter passed here decides which PlaylistItemsDTO properties get filled.
	 */
	@GET("v1/playlists/{playlist_id}")
	@Headers({ "Accept: application/json", "Content-Type: application/json" })
	Call<PlaylistItemsDTO> getPlaylist(@Header("Authorization") String authorization,
			@Path("playlist_id") String playlistId, @Query("market") String market,
			@Query("fields") String fields);

	/**
	 * Pages the playlist's tracks: offset is zero-based, so limit 100 with offset 200 starts at
	 * the 201st item.
	 */
	@GET("v1/playlists/{playlist_id}/tracks")
	@Headers({ "Accept: application/json", "Content-Type: application/json" })
	Call<PlaylistDTO> getPlaylistItems(@Header("Authorization") String authorization,
			@Path("playlist_id") String playlistId, 
			@Query("market") String market,
					@Query("fields") String fields,
			@Query("limit") int limit,
			@Query("offset") int offset);

	@GET("v1/playlists/{playlist_id}")
	@Headers({ "Accept: application/json", "Content-Type: application/json" })
	Call<SpotifyPlaylist> getPlaylistOverview(
			@Header("Authorization") String authorization,
			@Path("playlist_id") String playlistId,
			@Query("market") String market,
					@Query("fields") String fields);

	/**
	 * type is sent as a single query value, so several item kinds must already be joined by the
	 * caller; limit and offset page the results.
	 */
	@GET("v1/search")
	@Headers({ "Accept: application/json", "Content-Type: application/json" })
	Call<SearchResultDTO> search(@Header("Authorization") String authorization,
			 @Query("q") String searchKeyword,
			@Query("type") String type, @Query("market") String market,
			@Query("limit") int limit, @Query("offset") int offset);

	/**
	 * artistIds goes out as one query value, so several IDs must already be comma-joined into a
	 * single string.
	 */
	@GET("v1/artists")
	@Headers({ "Accept: application/json", "Content-Type: application/json" })
	Call<ArtistDTO> getSeveralArtists(
			@Header("Authorization") String authorization,
			@Query("ids") String artistIds);

	/**
	 * The map is serialized as the JSON request body, so its keys become the body's field names;
	 * the response has no body to parse, hence Call<Void>.
	 */
	@PUT("v1/me/player/play")
	@Headers({ "Accept: application/json", "Content-Type: application/json" })
	@Deprecated
	Call<Void> play(@Header("Authorization") String authorization,
			@Body Map<String, Object> uris);

	@Headers({ "Accept: application/json", "Content-Type: application/json" })
	@GET("v1/browse/featured-playlists")
	Call<FeaturedPlaylistsDTO> getFeaturedPlaylists(
			@Header("Authorization") String authorization,
			@Query("country") String country,
			@Query("limit") int limit);

	@Headers({ "Accept: application/json", "Content-Type: application/json" })
	@GET("v1/tracks/{id}")
	Call<TrackPreview> getSingleTrack(
			@Header("Authorization") String authorization,
			@Path("id") String id);

	/**
	 * The parameter named market fills the country query value; the response parses into the same
	 * FeaturedPlaylistsDTO as getFeaturedPlaylists.
	 */
	@GET("v1/browse/categories/{category_id}/playlists")
	@Headers({ "Accept: application/json", "Content-Type: application/json"})
	Call<FeaturedPlaylistsDTO> getCategoryPlaylists(
			@Header("Authorization") String authorization,
			@Path("category_id") String categoryId,
			@Query("country") String market,
			@Query("limit") int limit,
			@Query("offset") int offset);

}
