/*
 * Lets a user choose a new password after opening a reset link. onCreate gets a view model scoped
 * to this fragment and a login view model scoped to the hosting activity. onActivityCreated
 * forwards the fragment view model's screen and dialog navigation events to the activity, and
 * onDestroy ends those subscriptions. onViewCreated first asks the view model to accept the
 * fragment arguments. If it refuses, the login activity is restarted. Otherwise the fields are
 * wired so that confirm sends the new password to the view model once both entries pass
 * isPasswordValid.
 */
package com.pelralia.android.fragments.loginworkflow;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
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
import com.pelralia.android.util.toolkits.BasicToolkit;
import com.pelralia.android.util.toolkits.DisplayToolkit;
import com.pelralia.android.viewmodels.activities.ViewModelActivityLogin;
import com.pelralia.android.viewmodels.fragments.loginworkflow.ViewModelFragmentResetPassword;

import io.reactivex.disposables.Disposable;

public class FragmentResetPassword extends Fragment {

    private EditText editTextPassword1, editTextPassword2;
    private AppCompatTextView loggedInAs;
    private AppCompatImageView back;
    private AppCompatTextView confirm;

    private ViewModelFragmentResetPassword viewModel;
    private ViewModelActivityLogin parentViewModel;
    private ActivityLogin parentActivity;
    private Disposable disposableScreenNavigation, disposableDialogNavigation;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the fragment is hosted by any activity other than
        // ActivityLogin; later lifecycle methods rely on this field being set here, before
        // onCreate.
        this.parentActivity = (ActivityLogin) getActivity();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The null checks keep existing instances if onCreate runs again on this object; the
        // second provider is keyed on the activity, so it returns the same login view model the
        // other login fragments obtain.
        if (viewModel == null) viewModel = new ViewModelProvider(this).get(ViewModelFragmentResetPassword.class);
        if (parentViewModel == null)
            parentViewModel = new ViewModelProvider(parentActivity).get(ViewModelActivityLogin.class);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Any earlier subscription is disposed before subscribing again, so a repeated call cannot
        // leave two subscriptions that would each forward the same navigation event to the
        // activity.
        if (disposableScreenNavigation != null) disposableScreenNavigation.dispose();
        if (disposableDialogNavigation != null) disposableDialogNavigation.dispose();
        disposableScreenNavigation = viewModel.observeScreenNavigation().subscribe(parentActivity::navigateToScreen);
        disposableDialogNavigation = viewModel.observeDialogNavigation().subscribe(parentActivity::navigateToDialog);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // After this the view model's streams no longer call into the activity on behalf of this
        // destroyed fragment.
        if (disposableScreenNavigation != null) disposableScreenNavigation.dispose();
        if (disposableDialogNavigation != null) disposableDialogNavigation.dispose();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_resetpassword, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Invalid reset link: restart the login flow
        if (!viewModel.init(getArguments())) {
            // The activity is finished before the fresh ActivityLogin starts, so the user lands on
            // a new login flow rather than returning here; the early return skips wiring views
            // that will never be used.
            Toast.makeText(parentActivity, BasicToolkit.getString(R.string.linkNotValidAnymore), Toast.LENGTH_LONG).show();
            parentActivity.finish();
            startActivity(new Intent(parentActivity, ActivityLogin.class));
            parentActivity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            return;
        }

        back = view.findViewById(R.id.back);
        back.setOnClickListener(v -> parentActivity.onBackPressed());

        confirm = view.findViewById(R.id.confirm);
        loggedInAs = view.findViewById(R.id.loggedInAs);

        editTextPassword1 = view.findViewById(R.id.editTextPassword1);
        // Filters run in array order: the password filter first, then LengthFilter, which caps the
        // text at 25 characters, e.g. pasting 30 characters keeps the first 25.
        editTextPassword1.setFilters(new InputFilter[]{BasicToolkit.getPasswordFilter(), new InputFilter.LengthFilter(25)});
        editTextPassword2 = view.findViewById(R.id.editTextPassword2);
        editTextPassword2.setFilters(new InputFilter[]{BasicToolkit.getPasswordFilter(), new InputFilter.LengthFilter(25)});

        editTextPassword1.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Only the first field controls the button: typing one character enables confirm,
                // and deleting the last one disables it again.
                if (charSequence.length() > 0) {
                    confirm.setEnabled(true);
                } else {
                    confirm.setEnabled(false);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        // The localized template receives the username from the view model; with a null executor,
        // PrecomputedTextCompat computes the text layout off the main thread, and setTextFuture
        // applies it before the view is measured.
        String loggedInAsText = String.format(BasicToolkit.getString(R.string.logged_in_as_x), viewModel.username);
        loggedInAs.setTextFuture(PrecomputedTextCompat.getTextFuture(loggedInAsText,
                loggedInAs.getTextMetricsParamsCompat(), null));

        confirm = view.findViewById(R.id.confirm);
        DisplayToolkit.setPushClickListener(confirm, new SingleOnClickListener() {
            @Override
            public void onSingleClick(View v) {

                String password1 = editTextPassword1.getText().toString();
                String password2 = editTextPassword2.getText().toString();

                // Both raw entries go to isPasswordValid; only when it accepts them is the first
                // one passed on. Otherwise both fields show the mismatch message so the user sees
                // it on each.
                if (viewModel.isPasswordValid(password1, password2)) {
                    viewModel.onClickConfirm(password1);
                } else {
                    editTextPassword1.setError(BasicToolkit.getString(R.string.passwords_are_not_the_same));
                    editTextPassword2.setError(BasicToolkit.getString(R.string.passwords_are_not_the_same));
                }
            }
        });
    }
}
