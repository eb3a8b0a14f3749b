/*
 * Shows a non-cancelable dialog that explains why a group of Android runtime permissions is
 * needed, and asks for them when the user confirms. newInstance puts the Permission under the
 * "dfp" key, and the base class reads it back into payload before onFinalDialogViewCreated runs.
 * Confirm starts the system request. onRequestPermissionsResult then checks each permission of the
 * group, dismisses the dialog and reports true through update only if all of them are granted.
 * Abort, and the privacy link shown only for GPS, report false and dismiss at once.
 */
package com.pelralia.android.dialogfragments;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.pelralia.android.R;
import com.pelralia.android.customviews.util.SingleOnClickListener;
import com.pelralia.android.dialogfragments.base.BaseDialogFragment;
import com.pelralia.android.util.toolkits.BasicToolkit;
import com.pelralia.android.util.toolkits.DisplayToolkit;
import com.pelralia.android.util.toolkits.TrackingUtil;

public class DialogFragmentRequestPermission extends BaseDialogFragment<DialogFragmentRequestPermission.Permission> {

    /**
     * Each constant stands for a group of two manifest permissions that are requested together,
     * plus the explanation text shown for that group.
     */
    public enum Permission {
        AUDIO, GPS, READ_AND_WRITE_STORAGE;

        public String getLocalText() {
            switch (this) {
                case READ_AND_WRITE_STORAGE:
                    return BasicToolkit.getString(R.string.requestPermissionMediaStorage);
                case AUDIO:
                    return BasicToolkit.getString(R.string.requestPermissionRecordAudio);
                case GPS:
                    return BasicToolkit.getString(R.string.requestPermissionLocation);
            }
            // Reached only if a constant is added without a matching case, so every new constant
            // needs a case here and in getPermission.
            throw new RuntimeException("LocalText Type not supported");
        }

        /**
         * Each call builds a new array, and both the request and the grant check later in the
         * fragment iterate this same order of names.
         */
        public String[] getPermission() {
            switch (this) {
                case AUDIO:
                    return new String[] {Manifest.permission.RECORD_AUDIO, Manifest.permission.MODIFY_AUDIO_SETTINGS};
                case GPS:
                    return new String[] {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
                case READ_AND_WRITE_STORAGE:
                    return new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

            }
            throw new RuntimeException("Permission Type not supported");
        }

    }

    /**
     * Looked up in every dialog, but only the GPS case makes it visible and clickable.
     */
    private TextView optionalInfoLink;

    /**
     * Only results that carry this code are counted in onRequestPermissionsResult.
     */
    private final int REQUEST_CODE = 1;

    /**
     * The "dfp" key must match the key BaseDialogFragment reads in onCreateView; without these
     * arguments payload stays null and getLocalText would throw a NullPointerException.
     */
    public static DialogFragmentRequestPermission newInstance(Permission payload) {
        DialogFragmentRequestPermission dialogFragmentRequestPermission = new DialogFragmentRequestPermission();
        Bundle args = new Bundle();
        args.putSerializable("dfp", payload);
        dialogFragmentRequestPermission.setArguments(args);
        return dialogFragmentRequestPermission;
    }

    @Override
    protected boolean isDialogCancelable() {
        return false;
    }

    @Override
    protected boolean showAbortButton() {
        return true;
    }

    @Override
    protected boolean showConfirmButton() {
        return true;
    }

    @Override
    protected int getDialogLayoutResourceId() {
        return R.layout.dialogfragment_permission;
    }

    @Override
    protected void onFinalDialogViewCreated(View v) {
        optionalInfoLink = v.findViewById(R.id.optionalInfoLink);

        // confirm and abort are non-null here only because showConfirmButton and showAbortButton
        // both return true.
        DisplayToolkit.setPushClickListener(confirm, new SingleOnClickListener() {
            @Override
            public void onSingleClick(View v) {
                // Leaves the dialog open; the dialog is dismissed only once the result arrives in
                // onRequestPermissionsResult.
                requestPermissions(payload.getPermission(), REQUEST_CODE);
            }
        });

        abort.setOnClickListener(new SingleOnClickListener() {
            @Override
            public void onSingleClick(View v) {

                if (payload == Permission.GPS) {
                    TrackingUtil.gps_noClicked();
                }

                // The decline is reported to the callback before the dialog is dismissed.
                update(false, payload);
                dismissAllowingStateLoss();
            }
        });

        confirm.setText(BasicToolkit.getString(R.string.okGotIt));
        abort.setText(BasicToolkit.getString(R.string.no));
        textHeader.setText(BasicToolkit.getString(R.string.requestPermissionHeader));
        textContent.setText(payload.getLocalText());

        // For GPS, the link gives a third way out, which also reports false.
        switch (payload) {
            case GPS:
                optionalInfoLink.setVisibility(View.VISIBLE);
                optionalInfoLink.setText(BasicToolkit.getString(R.string.howIsMyPrivacySecured));
                optionalInfoLink.setOnClickListener(new SingleOnClickListener() {
                    @Override
                    public void onSingleClick(View v) {
                        TrackingUtil.gps_moreInfoClicked();
                        update(false, payload);
                        dismissAllowingStateLoss();
                    }
                });
                break;
            default:
                optionalInfoLink.setVisibility(View.GONE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Diagnostic logging only, for GPS: it writes an error line for each permission that has
        // no rationale to show or is not yet granted.
        if (payload == Permission.GPS) {
            //debug permissions
            for (String permission : payload.getPermission()) {
                if (!shouldShowRequestPermissionRationale(permission)) {
                    Log.e(TAG, "Permission " + permission + " is not allowed to be requested.");
                }
                if (!isPermissionGranted(permission)) {
                    Log.e(TAG, "Permission " + permission + " is not granted yet.");
                }
            }
        }

        if (requestCode == REQUEST_CODE) {
            // Counts the granted members of the group and compares the count with the group size.
            // For example, GPS with fine location denied and coarse granted gives 1 of 2, so the
            // result is update(false, GPS).
            int grantCounter = 0;
            for (String p : payload.getPermission()) {
                if (isPermissionGranted(p)) {
                    grantCounter += 1;
                }
            }
            // Dismissed before the callback runs, so the callback sees the dialog already closing.
            dismissAllowingStateLoss();
            if (grantCounter == payload.getPermission().length) {
                update(true, payload);
            } else {
                update(false, payload);
            }
        }
    }

    /**
     * Below API level M every permission counts as granted. From M onward, each permission is
     * checked against parentActivity, which onAttach stored.
     */
    private boolean isPermissionGranted(String perm) {
        return (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) || (ActivityCompat.checkSelfPermission(parentActivity, perm) == PackageManager.PERMISSION_GRANTED);
    }
}
