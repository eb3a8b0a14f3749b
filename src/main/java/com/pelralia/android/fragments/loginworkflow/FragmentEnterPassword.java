/*
 * Password step of login: shows the username from the arguments, sends the typed password with
 * those arguments to the view model and offers a reset-password path. Screen and dialog navigation
 * from the view model is subscribed in onActivityCreated and forwarded to ActivityLogin until
 * onDestroy. Password errors are shown as long toasts through a subscription tied to the view,
 * made in onViewCreated and disposed in onDestroyView. Confirm is enabled only while the password
 * field has text. Without arguments the view gets no text, no listeners and no error subscription.
 */
package com.pelralia.android.fragments.loginworkflow;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.text.PrecomputedTextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.pelralia.android.R;
import com.pelralia.android.activities.ActivityLogin;
import com.pelralia.android.customviews.util.SingleOnClickListener;
import com.pelralia.android.dialogfragments.DialogFragmentChoice;
import com.pelralia.android.dialogfragments.base.BaseDialogFragment;
import com.pelralia.android.model.NavDirections;
import com.pelralia.android.model.NavDirectionsDialog;
import com.pelralia.android.util.toolkits.BasicToolkit;
import com.pelralia.android.util.toolkits.DisplayToolkit;
import com.pelralia.android.viewmodels.activities.ViewModelActivityLogin;
import com.pelralia.android.viewmodels.fragments.loginworkflow.ViewModelFragmentEnterPassword;

import io.reactivex.disposables.Disposable;

public class FragmentEnterPassword extends Fragment {

    private final String TAG = getClass().getSimpleName();

    /**
     * Set in onAttach; every navigation call below goes through it.
     */
    private ActivityLogin parentActivity;
    private ViewModelFragmentEnterPassword viewModel;
    private ViewModelActivityLogin parentViewModel;

    private EditText editTextPassword;
    private AppCompatTextView confirm;
    private AppCompatTextView youLikeToLoginAs;
    private AppCompatImageView back;
    private TextView forgotPassword;

    private Disposable disposableScreenNavigation;
    private Disposable disposableDialogNavigation;
    private Disposable disposablePasswordError;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        parentActivity = (ActivityLogin) getActivity();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (viewModel == null) {
            viewModel = new ViewModelProvider(this).get(ViewModelFragmentEnterPassword.class);
        }

        if (parentViewModel == null) {
            parentViewModel = new ViewModelProvider(parentActivity).get(ViewModelActivityLogin.class);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Disposing first means a repeated call never leaves a second subscription forwarding each
        // event twice.
        if (disposableScreenNavigation != null) disposableScreenNavigation.dispose();
        disposableScreenNavigation = viewModel.observeScreenNavigation()
                .subscribe((screenState) -> parentActivity.navigateToScreen(screenState));

        // Dialog requests from the view model go to the same activity navigator as screen changes.
        if (disposableDialogNavigation != null) disposableDialogNavigation.dispose();
        disposableDialogNavigation = viewModel.observeDialogNavigation()
                .subscribe((dialogState) -> parentActivity.navigateToDialog(dialogState));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Navigation subscriptions live for the whole fragment, so they end here and not with the
        // view.
        if (disposableScreenNavigation != null) disposableScreenNavigation.dispose();
        if (disposableDialogNavigation != null) disposableDialogNavigation.dispose();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // The error subscription is made per view, so it ends with the view; a recreated view
        // subscribes again.
        if (disposablePasswordError != null) disposablePasswordError.dispose();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_enterpassword, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        editTextPassword = view.findViewById(R.id.editTextPassword);
        confirm = view.findViewById(R.id.confirm);
        youLikeToLoginAs = view.findViewById(R.id.youLikeToLoginAs);
        back = view.findViewById(R.id.back);
        forgotPassword = view.findViewById(R.id.forgotPassword);

        Bundle args = getArguments();
        // Every listener below needs args, so without arguments the screen stays inert and confirm
        // never acts.
        if (args == null) return;

        // The "USERNAME" argument, or "" if absent, fills the format string, and the text is
        // measured on a background executor.
        youLikeToLoginAs.setTextFuture(
                PrecomputedTextCompat.getTextFuture(
                        String.format(BasicToolkit.getString(R.string.youLikeToLoginInAs), args.getString("USERNAME", "")),
                        youLikeToLoginAs.getTextMetricsParamsCompat(), null));

        DisplayToolkit.setPushClickListener(confirm, new SingleOnClickListener() {
            @Override
            public void onSingleClick(View v) {
                // Sends the whole argument bundle plus the raw text of the password field; the
                // outcome comes back through the navigation and error streams.
                viewModel.login(args, editTextPassword.getText().toString());
            }
        });

        back.setOnClickListener((view1) -> parentActivity.onBackPressed());

        forgotPassword.setOnClickListener((view1) -> {
            Bundle choiceBundle = new Bundle();
            // The dialog reads its role from the "dfp" key.
            choiceBundle.putSerializable("dfp", DialogFragmentChoice.Role.RESET_PASSWORD);

            parentActivity.navigateToDialog(new NavDirectionsDialog.NavState<>(
                    NavDirectionsDialog.OPEN_DIALOG_CHOICE, choiceBundle,
                    (BaseDialogFragment.BaseDialogFragmentCallback<Object>) (success, data) -> {
                // Only a successful result moves on, and the same arguments are passed to the
                // link-sent screen; a failed or cancelled result leaves this screen as it is.
                if (success) {
                    parentActivity.navigateToScreen(new NavDirections.NavState<>(NavDirections.PASSWORD_LINK_WAS_SENT, args, null));
                }
            }));
        });

        editTextPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Typing "a" gives length 1 and enables confirm; clearing back to "" gives 0 and
                // disables it. Confirm's initial state comes from the layout.
                if (s.length() > 0) {
                    confirm.setEnabled(true);
                } else {
                    confirm.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Each error message becomes a long toast on the activity's context.
        disposablePasswordError = viewModel.observePasswordError()
                .subscribe((message) -> Toast.makeText(parentActivity, message, Toast.LENGTH_LONG).show());
    }
}
