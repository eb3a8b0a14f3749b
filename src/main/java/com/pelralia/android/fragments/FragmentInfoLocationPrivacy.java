/*
 * Explains location use and asks for the location permissions that the view model lists. Confirm
 * marks the parent view model as fetching location and requests every permission; leave and back
 * finish the whole activity after a tracking call. Both onStart and the permission result check
 * whether all permissions are granted, then start GPS observation on the parent view model and pop
 * this fragment. If a permission is denied and no rationale may be shown, the user is sent to the
 * app's system settings. Because onStart checks again, coming back from settings with the
 * permissions granted closes this screen.
 */
package com.pelralia.android.fragments;

import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.pelralia.android.R;
import com.pelralia.android.application.Playd;
import com.pelralia.android.customviews.util.SingleOnClickListener;
import com.pelralia.android.fragments.base.BaseAsyncFragment;
import com.pelralia.android.util.toolkits.BasicToolkit;
import com.pelralia.android.util.toolkits.DisplayToolkit;
import com.pelralia.android.util.toolkits.TrackingUtil;
import com.pelralia.android.viewmodels.activities.ViewModelActivityMain;
import com.pelralia.android.viewmodels.fragments.ViewModelFragmentInfoLocationPrivacy;

public class FragmentInfoLocationPrivacy extends BaseAsyncFragment<ViewModelFragmentInfoLocationPrivacy, ViewModelActivityMain> {

    private TextView confirm, leave, infoHeader;
    /**
     * Links requestPermissions in the confirm handler to the requestCode check in
     * onRequestPermissionsResult.
     */
    private final int REQUEST_CODE = 1;

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_infolocationprivacy;
    }

    @Override
    protected void onContainerViewCreated(View containerView) {
        super.onContainerViewCreated(containerView);

        /** set header **/
        back.setVisibility(View.GONE);
        header.setVisibility(View.GONE);
    }

    @Override
    protected void onFinalViewCreated(View view) {
        /** bind views **/
        confirm = view.findViewById(R.id.confirm);
        leave = view.findViewById(R.id.leave);

        /** apply the activity's top margin to the info header **/
        infoHeader = view.findViewById(R.id.infoHeader);
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) infoHeader.getLayoutParams();
        // Only the top margin is replaced, taken from the activity's marginTop; the other three
        // margins are kept and the layout params object is changed in place.
        params.setMargins(params.leftMargin, parentActivity.marginTop, params.rightMargin, params.bottomMargin);

        /** setup views **/
        DisplayToolkit.setPushClickListener(confirm, new SingleOnClickListener() {
            @Override
            public void onSingleClick(View v) {
                parentViewModel.setFetchingLocation(true);

                // This loop only logs and does not affect the request that follows.
                for (String s : viewModel.getPermissions()) {
                    if (!shouldShowRequestPermissionRationale(s)) Log.e(TAG, "Permission " + s + " is not allowed to be requested.");
                    if (!viewModel.isPermissionGranted(s)) Log.e(TAG, "Permission " + s + " is not granted yet.");
                }
                requestPermissions(viewModel.getPermissions(), REQUEST_CODE);
            }
        });

        DisplayToolkit.setPushClickListener(leave, new SingleOnClickListener() {
            @Override
            public void onSingleClick(View v) {
                onBackPressed();
            }
        });

        /** loading done **/
        viewModel.onLoadingActionDone();
    }

    @Override
    public void onStart() {
        super.onStart();

        /** make sure to reevaluate permission when user set them in settings **/
        boolean granted = true;
        // granted turns false at the first missing permission and then stays false. For example,
        // with two permissions where only the first is granted, the result is false.
        for (String s : viewModel.getPermissions()) granted = granted && viewModel.isPermissionGranted(s);
        if (granted) {
            parentViewModel.observeGpsChanges();
            parentActivity.popFragment();
        }
    }

    @Override
    protected Class<ViewModelFragmentInfoLocationPrivacy> getViewModel() {
        return ViewModelFragmentInfoLocationPrivacy.class;
    }

    @Override
    protected Class<ViewModelActivityMain> getParentViewModel() {
        return ViewModelActivityMain.class;
    }

    @Override
    public boolean onBackPressed() {
        // Back finishes the whole activity rather than popping this fragment, and returning true
        // marks the event as handled.
        TrackingUtil.gps_canceledAfterMoreInfo();
        parentActivity.finish();
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        /* If Permission was allowed start looking for GPS Changes */

        boolean openSettings = false;
        // True as soon as any permission is both not granted and has no rationale to show. Android
        // reports no rationale after a denial with "don't ask again", so asking again would have
        // no effect.
        for (String s : viewModel.getPermissions()) openSettings = openSettings || (!shouldShowRequestPermissionRationale(s) && !viewModel.isPermissionGranted(s));

        Log.e(TAG, "Permission Request not allowed. Open Settings.");

        /** Permission can't be requested anymore, so send the user to the app settings **/
        if (openSettings) {
            // Opens this app's details page in the system settings. The result of request code 0
            // is not handled here; onStart rechecks the permissions when the user returns.
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", Playd.context().getPackageName(), null));
            startActivityForResult(intent, 0);
            Toast.makeText(parentActivity, BasicToolkit.getString(R.string.infoText_activateGps), Toast.LENGTH_LONG).show();
        }

        /* Call observeGpsChanges when all permissions have been granted */
        else if (requestCode == REQUEST_CODE) {
            // Counts the granted permissions. Only when all are granted does the screen start GPS
            // observation and close; otherwise it resets the fetching flag that confirm set.
            int allowed = 0;
            for (String s : viewModel.getPermissions()) if (viewModel.isPermissionGranted(s)) allowed++;
            if (allowed == viewModel.getPermissions().length) {
                parentViewModel.observeGpsChanges();
                parentActivity.popFragment();
            } else {
                parentViewModel.setFetchingLocation(false);
            }
        }
    }
}
