/*
 * Confirmation screen shown after a password-reset link is requested. On view creation it asks the
 * activity to show the loading screen, then, if arguments exist, hands them to the view model's
 * init with a callback that hides it. It also puts the "EMAIL" argument into the header text.
 * Screen and dialog navigation from the view model is forwarded to ActivityLogin from
 * onActivityCreated until onDestroy. Confirm simply goes back.
 */
package com.pelralia.android.fragments.loginworkflow;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.text.PrecomputedTextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.pelralia.android.R;
import com.pelralia.android.activities.ActivityLogin;
import com.pelralia.android.customviews.util.SingleOnClickListener;
import com.pelralia.android.model.NavDirections;
import com.pelralia.android.util.toolkits.BasicToolkit;
import com.pelralia.android.util.toolkits.DisplayToolkit;
import com.pelralia.android.viewmodels.activities.ViewModelActivityLogin;
import com.pelralia.android.viewmodels.fragments.loginworkflow.ViewModelFragmentForgotPassword;

import io.reactivex.disposables.Disposable;

public class FragmentPasswordLinkWasSent extends Fragment {

    /**
     * Set in onAttach; the cast requires an ActivityLogin host.
     */
    private ActivityLogin parentActivity;
    private ViewModelFragmentForgotPassword viewModel;
    private ViewModelActivityLogin parentViewModel;

    private AppCompatTextView firstHeader;
    private TextView confirm;

    /**
     * Fragment-lifetime subscriptions, disposed in onDestroy.
     */
    private Disposable disposableScreenNavigation;
    private Disposable disposableDialogNavigation;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        parentActivity = (ActivityLogin) getActivity();

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (viewModel == null) {
            viewModel = new ViewModelProvider(this).get(ViewModelFragmentForgotPassword.class);
        }

        if (parentViewModel == null) {
            parentViewModel = new ViewModelProvider(parentActivity).get(ViewModelActivityLogin.class);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Disposing before resubscribing keeps one subscription per stream if this runs again.
        if (disposableScreenNavigation != null) disposableScreenNavigation.dispose();
        disposableScreenNavigation = viewModel.observeScreenNavigation()
                .subscribe((screenState) -> parentActivity.navigateToScreen(screenState));

        if (disposableDialogNavigation != null) disposableDialogNavigation.dispose();
        disposableDialogNavigation = viewModel.observeDialogNavigation()
                .subscribe((dialogState) -> parentActivity.navigateToDialog(dialogState));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (disposableScreenNavigation != null) disposableScreenNavigation.dispose();
        if (disposableDialogNavigation != null) disposableDialogNavigation.dispose();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_passwordlinkwassent, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Loading is driven by navigation states sent to the activity; the matching hide is sent
        // only from the init callback below.
        parentActivity.navigateToScreen(new NavDirections.NavState<>(NavDirections.SHOW_LOADING_SCREEN, null, false));

        if (getArguments() != null) {
            // The view model gets the arguments, the activity and a callback whose argument is
            // ignored; the callback only hides the loading screen.
            viewModel.init(getArguments(), parentActivity, v -> {
                parentActivity.navigateToScreen(new NavDirections.NavState<>(NavDirections.HIDE_LOADING_SCREEN, null, false));
            });

            firstHeader = view.findViewById(R.id.firstHeader);
            // The "EMAIL" argument, or "" if absent, fills the format string, and the text is
            // measured on a background executor.
            firstHeader.setTextFuture(PrecomputedTextCompat.getTextFuture(
                    String.format(BasicToolkit.getString(R.string.forgotPasswordScreenContent), getArguments().getString("EMAIL", "")),
                    firstHeader.getTextMetricsParamsCompat(), null));
        }

        confirm = view.findViewById(R.id.confirm);
        DisplayToolkit.setPushClickListener(confirm, new SingleOnClickListener() {
            @Override
            public void onSingleClick(View view) {
                // Confirm only goes back to the previous screen; it does not call the view model.
                parentActivity.onBackPressed();
            }
        });
    }
}
