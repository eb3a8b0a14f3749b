/*
 * Declares picture operations: uploading an image from a Uri or a stream cover from a File,
 * deleting a picture by id, and making one principal, each as an Observable.
 */
package com.pelralia.android.repositories.base;

import android.net.Uri;

import com.pelralia.android.model.ProfilePicture;

import io.reactivex.Observable;

import java.io.File;

public interface IPictureUploadRepository {

    Observable<ProfilePicture> uploadImage(Uri uri, boolean isProfilePicture);
    
    Observable<ProfilePicture> uploadStreamCoverFromFile(File file);
    
    Observable<Boolean> deleteImage(String pictureId);

    Observable<Boolean> setToPrincipal(String pictureId);
    
}
