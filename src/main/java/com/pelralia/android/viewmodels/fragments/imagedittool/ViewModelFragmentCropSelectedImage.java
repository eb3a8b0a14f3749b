/*
 * Builds a file Uri in the app's private files directory for a new stream cover JPEG, named with
 * the current time in milliseconds.
 */
package com.pelralia.android.viewmodels.fragments.imagedittool;

import android.app.Application;
import android.net.Uri;

import androidx.annotation.NonNull;

import com.pelralia.android.application.Playd;
import com.pelralia.android.viewmodels.base.BaseViewModel;

import java.io.File;

public class ViewModelFragmentCropSelectedImage extends BaseViewModel {

    public ViewModelFragmentCropSelectedImage(@NonNull Application application) {
        super(application);

    }

    public Uri createNewUri() {

        // Two calls within the same millisecond produce the same name.
        String destinationFileName = "playd_streamcover_" + System.currentTimeMillis() + ".jpg";

        return Uri.fromFile(new File(Playd.context().getFilesDir(), destinationFileName));

    }


}
