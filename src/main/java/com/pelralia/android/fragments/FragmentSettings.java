/*
 * Builds the settings screen from the layout rows. Most rows go to onClick, which either logs out
 * through the activity view model or opens the imprint, policy, social-media or refer screens. The
 * data row first checks storage permissions and, if needed, asks for them through a permission
 * dialog before starting the download. The two notification switches are filled from the view
 * model's stored settings and written back only in onBackPressed. The signed-in name comes from
 * the view model's user stream, whose subscription is held in a field and disposed in onDestroy or
 * before a new one is made.
 */
package com.pelralia.android.fragments;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.app.ActivityCompat;
import androidx.core.text.PrecomputedTextCompat;

import com.pelralia.android.R;
import com.pelralia.android.customviews.util.SingleOnClickListener;
import com.pelralia.android.dialogfragments.DialogFragmentRequestPermission;
import com.pelralia.android.dialogfragments.base.BaseDialogFragment;
import com.pelralia.android.fragments.base.BaseAsyncFragment;
import com.pelralia.android.model.ConditionAcceptanceType;
import com.pelralia.android.model.NavDirections;
import com.pelralia.android.model.NavDirectionsDialog;
import com.pelralia.android.model.User;
import com.pelralia.android.util.toolkits.BasicToolkit;
import com.pelralia.android.viewmodels.activities.ViewModelActivityMain;
import com.pelralia.android.viewmodels.activities.ViewModelActivityPolicies;
import com.pelralia.android.viewmodels.fragments.ViewModelFragmentSettings;

import io.reactivex.disposables.Disposable;

public class FragmentSettings extends BaseAsyncFragment<ViewModelFragmentSettings, ViewModelActivityMain> implements View.OnClickListener {

    private AppCompatTextView username;
    private AppCompatTextView version;
    /**
     * Except for the data row, these rows all use this fragment's onClick, which tells them apart
     * by view id.
     */
    private LinearLayout clickViewLogout, clickViewDataPolicy, clickViewTermsAndConditions, clickViewImprint, clickViewDownloadYourSavedData, root_socialMedia, root_rateApp;
    private Switch notificationNewLiveListener;
    private Switch notificationNewGroupchatMessage;

    /**
     * Kept so a recreated view can drop the old subscription before making a new one.
     */
    private Disposable disposableUser;

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_settings;
    }

    @Override
    protected void onContainerViewCreated(View view) {
        super.onContainerViewCreated(view);
        header.setText(BasicToolkit.getString(R.string.settings));
    }

    @Override
    protected void onFinalViewCreated(View view) {
        username = view.findViewById(R.id.infoText_logout);
        version = view.findViewById(R.id.version);

        clickViewLogout = view.findViewById(R.id.root_logout);
        clickViewLogout.setOnClickListener(this);

        clickViewDataPolicy = view.findViewById(R.id.root_dataPolicy);
        clickViewDataPolicy.setOnClickListener(this);

        clickViewTermsAndConditions = view.findViewById(R.id.root_termsOfUse);
        clickViewTermsAndConditions.setOnClickListener(this);

        clickViewImprint = view.findViewById(R.id.root_about);
        clickViewImprint.setOnClickListener(this);

        root_rateApp = view.findViewById(R.id.root_rateApp);
        root_rateApp.setOnClickListener(this);

        root_socialMedia = view.findViewById(R.id.root_socialMedia);
        root_socialMedia.setOnClickListener(this);

        clickViewDownloadYourSavedData = view.findViewById(R.id.root_yourData);
        // The data row gets its own listener, so it has no case in onClick.
        clickViewDownloadYourSavedData.setOnClickListener(new SingleOnClickListener() {
            @Override
            public void onSingleClick(View v) {
                // The download is wrapped in a Runnable so the same call can run at once or later
                // from the permission dialog's callback. A toast is shown only when the download
                // reports success; on failure this screen shows nothing.
                Runnable downloadRunnable = () -> viewModel.downloadMyData((downloadSuccess) -> {
                    if (downloadSuccess) {
                        Toast.makeText(parentActivity, BasicToolkit.getString(R.string.yourDataHasBeenDownloaded), Toast.LENGTH_LONG).show();
                    }
                });
                // Both read and write access must be granted. If either one is missing, the dialog
                // asks for both together.
                if (ActivityCompat.checkSelfPermission(parentActivity, android.Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                        || ActivityCompat.checkSelfPermission(parentActivity, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    Bundle arguments = new Bundle();
                    // The "dfp" argument tells the permission dialog which permission set to
                    // request.
                    arguments.putSerializable("dfp", DialogFragmentRequestPermission.Permission.READ_AND_WRITE_STORAGE);
                    parentActivity.navigateToDialog(new NavDirectionsDialog.NavState<>(NavDirectionsDialog.PERMISSION, arguments, (BaseDialogFragment.BaseDialogFragmentCallback<Object>) (granted, result) -> {
                        // If the user refuses, nothing is downloaded and no message is shown.
                        if (granted) {
                            downloadRunnable.run();
                        }
                    }));
                } else {
                    downloadRunnable.run();
                }
            }
        });


        notificationNewLiveListener = view.findViewById(R.id.switchNotificationNewLiveListener);
        notificationNewGroupchatMessage = view.findViewById(R.id.switchNotificationNewGroupChatMessage);

        // The switches only show the stored values. Toggling them has no effect until
        // onBackPressed saves them.
        notificationNewLiveListener.setChecked(viewModel.mySettings.isNotificationForNewLiveListenerEnabled());
        notificationNewGroupchatMessage.setChecked(viewModel.mySettings.isNotificationForNewStreamChatMessageEnabled());

        PackageInfo mPackageInfo;
        try {
            // Flag 0 requests no extra package details; only versionName is read.
            mPackageInfo = parentActivity.getPackageManager().getPackageInfo(parentActivity.getPackageName(), 0);
            // The text layout is precomputed through a future. A null executor lets
            // PrecomputedTextCompat use its default background executor.
            version.setTextFuture(
                    PrecomputedTextCompat.getTextFuture(
                            mPackageInfo.versionName,
                            version.getTextMetricsParamsCompat(),
                            null));
        } catch (PackageManager.NameNotFoundException e) {
            // If the lookup fails, the version label keeps its layout text and only the stack
            // trace is printed.
            e.printStackTrace();
        }

        // Every emitted user refreshes the label and ends the loading state. The subscription
        // lives until the view is recreated or onDestroy.
        if (disposableUser != null) {
            disposableUser.dispose();
        }
        disposableUser = viewModel.observeUser().subscribe(
                (User user) -> {
                    // The username is inserted into the localized logged_in_as_x template before
                    // the layout is precomputed.
                    username.setTextFuture(
                            PrecomputedTextCompat.getTextFuture(
                                    String.format(BasicToolkit.getString(R.string.logged_in_as_x), user.getUsername()),
                                    username.getTextMetricsParamsCompat(),
                                    null));
                    viewModel.onLoadingActionDone();

                }
        );

    }

    @Override
    public boolean onBackPressed() {
        // The switches are null if back is pressed before onFinalViewCreated has run; in that case
        // nothing is saved.
        if (notificationNewLiveListener != null && notificationNewGroupchatMessage != null) {
            viewModel.saveSettings(notificationNewLiveListener.isChecked(), notificationNewGroupchatMessage.isChecked(), true);
        }
        // Settings are saved first, and the base class then decides whether the back press is
        // consumed.
        return super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Also disposed here, because the subscription outlives any single view.
        if (disposableUser != null) {
            disposableUser.dispose();
        }
    }

    @Override
    protected int getTopView() {
        return R.id.scrollView;
    }

    @Override
    public boolean showBottomBar() {
        // Returns false so this screen asks for no bottom bar.
        return false;
    }

    @Override
    protected Class<ViewModelFragmentSettings> getViewModel() {
        return ViewModelFragmentSettings.class;
    }

    @Override
    protected Class<ViewModelActivityMain> getParentViewModel() {
        return ViewModelActivityMain.class;
    }

    @Override
    public void onClick(View v) {
        // Ids without a case, such as the data row's, do nothing here.
        switch (v.getId()) {
            case R.id.root_logout: {
                parentViewModel.logout(1);
                break;
            }
            case R.id.root_about: {
                parentActivity.navigateToScreen(new NavDirections.NavState<>(NavDirections.IMPRINT, null, null));
                break;
            }
            case R.id.root_dataPolicy: {
                Bundle bundle = new Bundle();
                // The data-policy and terms rows open the same policy screen in the WATCH role and
                // differ only in the POLICY value.
                bundle.putSerializable("POLICY", ConditionAcceptanceType.DATA_POLICY);
                bundle.putSerializable("VAL_KEY", ViewModelActivityPolicies.Role.WATCH);
                parentActivity.navigateToScreen(new NavDirections.NavState<>(NavDirections.VIEW_POLICIES, bundle, null));
                break;
            }
            case R.id.root_termsOfUse: {
                Bundle bundle = new Bundle();
                bundle.putSerializable("POLICY", ConditionAcceptanceType.TERMS_AND_CONDITION);
                bundle.putSerializable("VAL_KEY", ViewModelActivityPolicies.Role.WATCH);
                parentActivity.navigateToScreen(new NavDirections.NavState<>(NavDirections.VIEW_POLICIES, bundle, null));
                break;
            }
            case R.id.root_socialMedia: {
                parentActivity.navigateToScreen(new NavDirections.NavState<>(NavDirections.PLAYD_ON_SOCIAL_MEDIA, null, null));
                break;
            }
            case R.id.root_rateApp: {
                // The rate row opens the REFER_A_FRIEND screen.
                parentActivity.navigateToScreen(new NavDirections.NavState<>(NavDirections.REFER_A_FRIEND, null, null));
                break;
            }
        }
    }

}
