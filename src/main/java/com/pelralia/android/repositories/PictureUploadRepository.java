package com.pelralia.android.repositories;

import android.net.Uri;

import com.pelralia.android.managers.RetrofitManager;
import com.pelralia.android.model.Empty;
import com.pelralia.android.model.Optional;
import com.pelralia.android.model.ProfilePicture;
import com.pelralia.android.model.Response;
import com.pelralia.android.repositories.base.IPictureUploadRepository;
import com.pelralia.android.repositories.controller.IPictureUploadController;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class PictureUploadRepository implements IPictureUploadRepository {


    private RetrofitManager retrofitManager;
    private IPictureUploadController pictureUploadController;

    /**
     * Only retrofitManager is injected. The controller is created here with the static
     * RetrofitManager.build, so replacing it, for example in a test, means changing this
     * constructor.
     */
    public PictureUploadRepository(RetrofitManager retrofitManager) {
        this.retrofitManager = retrofitManager;
        this.pictureUploadController = RetrofitManager.build(IPictureUploadController.class, "https://api.service.example");
    }

    @Override
    public Observable<ProfilePicture> uploadImage(Uri uri, boolean flag) {
        return retrofitManager.apiCallAsync(s -> {
            File imageFile = new File(uri.getPath());
            RequestBody reqFile = RequestBody.create(MediaType.parse("image/*"), imageFile);
            // The form field is named "file" and carries the local file's own name. The upload
            // goes through uploadProfileImage.
            MultipartBody.Part body = MultipartBody.Part.createFormData("file", imageFile.getName(), reqFile);

            return pictureUploadController.uploadProfileImage(s, body);
        }, true).switchMap(new Function<Optional<Response<ProfilePicture>>, ObservableSource<ProfilePicture>>() {
            @Override
            public ObservableSource<ProfilePicture> apply(Optional<Response<ProfilePicture>> response) {
                return Observable.just(response.getVal().getValue());
            }
        });
    }

    @Override
    public Observable<Boolean> setToPrincipal(String pictureId) {
        return retrofitManager.apiCallAsync(s -> pictureUploadController.setToPrincipal(s, pictureId), true)
        .switchMap(new Function<Optional<Empty>, ObservableSource<Boolean>>() {
            @Override
            public ObservableSource<Boolean> apply(Optional<Empty> empty) throws Exception {
                // Emits true only when a result is present. The Empty payload is not inspected.
                return Observable.just(empty.getVal() != null);
            }
        });
    }

    @Override
    public Observable<Boolean> deleteImage(String pictureId) {
        return retrofitManager.apiCallAsync(s -> pictureUploadController.delete(s, pictureId), true)
        .switchMap(new Function<Optional<Empty>, ObservableSource<Boolean>>() {
            @Override
            public ObservableSource<Boolean> apply(Optional<Empty> empty) throws Exception {
                // Emits true only when a result is present, the same as setToPrincipal.
                return Observable.just(empty.getVal() != null);
            }
        });
    }

    @Override
    public Observable<ProfilePicture> uploadStreamCoverFromFile(File file) {
        return retrofitManager.apiCallAsync(s -> {
            RequestBody reqFile = RequestBody.create(MediaType.parse("image/*"), file);
            MultipartBody.Part body = MultipartBody.Part.createFormData("file", file.getName(), reqFile);

            return pictureUploadController.uploadStreamCover(s, body);
        }, true).switchMap(new Function<Optional<Response<ProfilePicture>>, ObservableSource<ProfilePicture>>() {
            @Override
            public ObservableSource<ProfilePicture> apply(Optional<Response<ProfilePicture>> response) {
                return Observable.just(response.getVal().getValue());
            }
        });
    }
}
