/*
 * Lists the fine and coarse location permissions and reports, for any single permission, whether
 * the app currently holds it.
 */
package com.pelralia.android.viewmodels.fragments;

import android.Manifest;
import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;

import com.pelralia.android.viewmodels.base.BaseAsyncViewModel;

public class ViewModelFragmentInfoLocationPrivacy extends BaseAsyncViewModel {


    public ViewModelFragmentInfoLocationPrivacy(Application application) {
        super(application);
    }

    public String[] getPermissions () {
        return new String[] {
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION

        };
    }

    public boolean isPermissionGranted(String permission) {
        // Below API 23, permissions are granted at install time, so true is returned without a
        // runtime check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return ActivityCompat.checkSelfPermission(getApplication().getApplicationContext(), permission)
                    == PackageManager.PERMISSION_GRANTED;
        } else {
            return true;
        }
    }

    @Override
    public int getPromiseSize() {
        return 1;
    }
}
