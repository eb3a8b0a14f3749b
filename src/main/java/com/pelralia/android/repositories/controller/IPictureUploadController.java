/*
 * Retrofit interface for pictures. Two multipart uploads, for profile and cover images, return a
 * ProfilePicture inside Response, and delete and setToPrincipal act on a picture id in the path.
 */
package com.pelralia.android.repositories.controller;

import com.pelralia.android.model.Empty;
import com.pelralia.android.model.ProfilePicture;
import com.pelralia.android.model.Response;

import okhttp3.MultipartBody;

import retrofit2.Call;
import retrofit2.http.DELETE;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.Path;

public interface IPictureUploadController {

    @Multipart
    @POST("picture/profile")
    Call<Response<ProfilePicture>> uploadProfileImage(@Header("Authorization") String authorization, @Part MultipartBody.Part image);

    @Multipart
    @POST("picture/cover")
    Call<Response<ProfilePicture>> uploadStreamCover(@Header("Authorization") String authorization, @Part MultipartBody.Part image);

    @DELETE("picture/{pictureId}")
    Call<Empty> delete(@Header("Authorization") String authorization, @Path("pictureId") String pictureId);

    /**
     * Same path as delete: only PUT versus DELETE separates making a picture principal from
     * removing it.
     */
    @PUT("picture/{pictureId}")
    Call<Empty> setToPrincipal(@Header("Authorization") String authorization, @Path("pictureId") String pictureId);
    
}
