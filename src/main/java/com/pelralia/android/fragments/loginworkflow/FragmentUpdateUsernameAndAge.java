/*
 * Completes an account by collecting a username, a password typed twice, a birth year, an optional
 * referrer and, when none is stored, an email address. onCreate obtains the view models and calls
 * init with the fragment arguments. This happens before the view is built, so storedEmail is
 * already known when onViewCreated decides whether to show the email row. Screen navigation from
 * the view model is forwarded to the activity between onActivityCreated and onDestroy. Both the
 * back and the confirm views route to onClick. There, confirm runs an ordered chain of checks,
 * marks the first field that fails, and calls onClickConfirm only when every check passes.
 */
package com.pelralia.android.fragments.loginworkflow;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.pelralia.android.R;
import com.pelralia.android.activities.ActivityLogin;
import com.pelralia.android.util.toolkits.BasicToolkit;
import com.pelralia.android.util.toolkits.DisplayToolkit;
import com.pelralia.android.viewmodels.activities.ViewModelActivityLogin;
import com.pelralia.android.viewmodels.fragments.loginworkflow.ViewModelFragmentUpdateUsernameAndAge;

import io.reactivex.disposables.Disposable;

public class FragmentUpdateUsernameAndAge extends Fragment implements View.OnClickListener {

    private final String TAG = this.getClass().getSimpleName();

    private EditText editTextUsername, editTextPassword1, editTextPassword2, editTextReferrer;
    private EditText missingEmailEditText;
    private AppCompatTextView missingEmailHeader;
    private AppCompatTextView confirm;
    private Spinner spinnerAge;
    private View missingEmailDivider;
    private AppCompatImageView back;

    private ViewModelFragmentUpdateUsernameAndAge viewModel;
    private ViewModelActivityLogin parentViewModel;
    private ActivityLogin parentActivity;
    private Disposable disposableScreenNavigation;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Fails with ClassCastException unless the host is ActivityLogin; onCreate needs this
        // field for the activity-scoped provider.
        this.parentActivity = (ActivityLogin) getActivity();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (viewModel == null)
            viewModel = new ViewModelProvider(this).get(ViewModelFragmentUpdateUsernameAndAge.class);
        if (parentViewModel == null)
            parentViewModel = new ViewModelProvider(parentActivity).get(ViewModelActivityLogin.class);
        // init runs on every onCreate, so a recreated fragment passes its arguments again to a
        // view model that may have survived the recreation.
        viewModel.init(getArguments());
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (disposableScreenNavigation != null) disposableScreenNavigation.dispose();
        // Disposing first prevents a repeated call from leaving two subscriptions that would each
        // navigate on the same event.
        disposableScreenNavigation = viewModel.observeScreenNavigation().subscribe(parentActivity::navigateToScreen);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (disposableScreenNavigation != null) disposableScreenNavigation.dispose();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_updateusernameandage, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        back = view.findViewById(R.id.back);
        // The fragment itself is the listener for both views; onClick tells them apart by view id.
        back.setOnClickListener(this);

        confirm = view.findViewById(R.id.confirm);
        DisplayToolkit.setPushClickListener(confirm, this);

        editTextUsername = view.findViewById(R.id.editTextUsername);

        editTextPassword1 = view.findViewById(R.id.editTextPassword1);
        // The password filter runs before LengthFilter, which limits each password field to 25
        // characters.
        editTextPassword1.setFilters(new InputFilter[]{BasicToolkit.getPasswordFilter(), new InputFilter.LengthFilter(25)});
        editTextPassword2 = view.findViewById(R.id.editTextPassword2);
        editTextPassword2.setFilters(new InputFilter[]{BasicToolkit.getPasswordFilter(), new InputFilter.LengthFilter(25)});

        editTextReferrer = view.findViewById(R.id.editTextReferrer);

        spinnerAge = view.findViewById(R.id.spinnerAge);

        missingEmailEditText = view.findViewById(R.id.missingEmailEditText);
        missingEmailHeader = view.findViewById(R.id.missingEmailHeader);
        missingEmailDivider = view.findViewById(R.id.missingEmailDivider);

        // When an email is already stored it is written into the hidden field, so onClick can
        // always read the address from missingEmailEditText, whether or not the row is visible.
        if (viewModel.storedEmail == null) {
            missingEmailEditText.setVisibility(View.VISIBLE);
            missingEmailHeader.setVisibility(View.VISIBLE);
            missingEmailDivider.setVisibility(View.VISIBLE);

        } else {
            missingEmailEditText.setText(viewModel.storedEmail);
            missingEmailEditText.setVisibility(View.GONE);
            missingEmailHeader.setVisibility(View.GONE);
            missingEmailDivider.setVisibility(View.GONE);
        }

        // The spinner lists the strings returned by getBirthyears; selection index 10 preselects
        // the eleventh entry. setSelected(true) sets the view's selected state, which the username
        // watcher reads through isSelected().
        ArrayAdapter<String> spinnerAgeAdapter = new ArrayAdapter<>(
                parentActivity, android.R.layout.simple_spinner_item,
                viewModel.getBirthyears());
        spinnerAgeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerAge.setAdapter(spinnerAgeAdapter);
        spinnerAge.setSelection(10);
        spinnerAge.setSelected(true);

        editTextUsername.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // The button is enabled only while the username has at least one character and the
                // spinner's selected state, set above, is true.
                if (charSequence.length() > 0 && spinnerAge.isSelected()) {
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

        if (getArguments() != null) {
            // A referrer passed as the "REFERRER" argument prefills the field; a missing key
            // yields an empty string.
            editTextReferrer.setText(getArguments().getString("REFERRER", ""));
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                parentActivity.onBackPressed();
                break;
            case R.id.confirm:
                String password1 = editTextPassword1.getText().toString();
                String password2 = editTextPassword2.getText().toString();
                String emailAddress = missingEmailEditText.getText().toString();
                // The checks run in a fixed order and stop at the first failure, so only one field
                // is marked per click. For example, with the second password empty and a forbidden
                // character in the username, only the second password field gets the error.
                if (editTextPassword1.getText().toString().isEmpty()) {
                    editTextPassword1.setError("");
                } else if (editTextPassword2.getText().toString().isEmpty()) {
                    editTextPassword2.setError("");
                } else if (viewModel.containsSpecialCharacter(editTextUsername.getText().toString())) {
                    editTextUsername.setError(BasicToolkit.getString(R.string.youEnteredForbiddenDigits));
                } else if (!editTextReferrer.getText().toString().isEmpty() &&
                        viewModel.containsSpecialCharacter(editTextReferrer.getText().toString())) {
                    editTextReferrer.setError(BasicToolkit.getString(R.string.youEnteredForbiddenDigits));
                } else if (viewModel.isEmailNecessary() &&
                        (emailAddress.isEmpty() || !viewModel.isEmailValid(emailAddress))) {
                    missingEmailEditText.setError("");
                } else if (!viewModel.isPasswordValid(password1, password2)) {
                    editTextPassword1.setError(BasicToolkit.getString(R.string.passwords_are_not_the_same));
                    editTextPassword2.setError(BasicToolkit.getString(R.string.passwords_are_not_the_same));
                } else {

                    // The selected spinner entry is parsed as an int and used as the age; parseInt
                    // throws NumberFormatException if the entry is not a plain integer.
                    int age = Integer.parseInt(spinnerAge.getSelectedItem().toString());
                    if (viewModel.isAgeValid(age)) {
                        String finalEmailAddress = emailAddress;

                        // The username and referrer are trimmed but the password is sent as typed.
                        // The callback ignores errorMsg and always shows the "already assigned"
                        // text on the username field.
                        viewModel.onClickConfirm(
                                editTextUsername.getText().toString().trim(),
                                finalEmailAddress,
                                password1,
                                age,
                                editTextReferrer.getText().toString().trim(),
                                errorMsg -> editTextUsername.setError(BasicToolkit.getString(R.string.username_is_already_assigned))
                        );
                    } else {
                        // A value rejected by isAgeValid stops submission and shows only this
                        // toast, without marking any field.
                        Toast.makeText(parentActivity, BasicToolkit.getString(R.string.errorTooYoung),
                                Toast.LENGTH_LONG).show();
                    }
                }
                break;
        }
    }
}
