/*
 * Retrofit interface for a photo-search service. Two searchPhotos overloads share one path and
 * differ only in whether order_by and orientation are sent, and trackPhotoDownload calls a photo's
 * download path.
 */
package com.pelralia.android.repositories.controller;

import com.pelralia.android.model.imageedittool.UnsplashResponse;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface IUnsplashController {
    
    @GET("search/photos")
    Call<UnsplashResponse> searchPhotos(
            @Header("Authorization") String authorization,
            @Query("query") String query,
            @Query("page") int page,
            @Query("per_page") int perPage,
            @Query("order_by") String orderBy,
            @Query("orientation") String orientation
    );
    
    /**
     * Omits order_by and orientation from the query. Passing null to the longer overload also
     * drops them, since Retrofit skips null query values.
     */
    @GET("search/photos")
    Call<UnsplashResponse> searchPhotos(
            @Header("Authorization") String authorization,
            @Query("query") String query,
            @Query("page") int page,
            @Query("per_page") int perPage
    );
    
    /**
     * The photo id goes in the path. Call<Void> discards any response body.
     */
    @GET("photos/{id}/download")
    Call<Void> trackPhotoDownload(
            @Header("Authorization") String authorization,
            @Path("id") String photoId
    );
    
}
