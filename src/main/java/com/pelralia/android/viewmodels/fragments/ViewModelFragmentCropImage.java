/*
 * Supplies a fresh file URI for a cropped profile image and waits for a single loading step before
 * completing.
 */
package com.pelralia.android.viewmodels.fragments;

import android.app.Application;
import android.net.Uri;

import com.pelralia.android.application.Playd;
import com.pelralia.android.viewmodels.base.BaseAsyncViewModel;

import java.io.File;

public class ViewModelFragmentCropImage extends BaseAsyncViewModel {

    public ViewModelFragmentCropImage(Application application) {
        super(application);
    }

    /**
     * The millisecond timestamp gives calls made at different milliseconds different names, and
     * the file sits in the app's private files directory.
     */
    public Uri createNewUri() {
        String imageName = "playd_profileimage_" + System.currentTimeMillis() + ".jpg";
        return Uri.fromFile(new File(Playd.context().getFilesDir(), imageName));
    }

    @Override
    public int getPromiseSize() {
        return 1;
    }
}
