/*
 * Shows a conditions text with a checkbox and enables confirm only while the box is checked.
 * onCreate initialises the view model from the fragment arguments and subscribes to its content,
 * which is measured off the UI thread through PrecomputedTextCompat before being set. The header
 * label comes from the view model's conditionAcceptanceType. Confirm calls acceptCondition, and
 * screen changes come back through observeScreenNavigation, subscribed in onActivityCreated and
 * forwarded to the parent ActivityLogin. Both subscriptions are disposed in onDestroy.
 */
package com.pelralia.android.fragments.loginworkflow;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.text.PrecomputedTextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.pelralia.android.R;
import com.pelralia.android.activities.ActivityLogin;
import com.pelralia.android.util.toolkits.DisplayToolkit;
import com.pelralia.android.viewmodels.activities.ViewModelActivityLogin;
import com.pelralia.android.viewmodels.fragments.loginworkflow.ViewModelFragmentAcceptConditions;

import io.reactivex.disposables.Disposable;

@Deprecated
public class FragmentAcceptConditions extends Fragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private final String TAG = getClass().getSimpleName();

    /**
     * Set in onAttach; the cast requires an ActivityLogin host.
     */
    private ActivityLogin parentActivity;
    private ViewModelFragmentAcceptConditions viewModel;
    private ViewModelActivityLogin parentViewModel;

    private AppCompatImageView back;
    private AppCompatTextView confirm;
    private AppCompatTextView content;
    private CheckBox checkBox;

    private Disposable disposableContent;
    private Disposable disposableScreenNavigation;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        parentActivity = (ActivityLogin) getActivity();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (viewModel == null) {
            viewModel = new ViewModelProvider(this).get(ViewModelFragmentAcceptConditions.class);
        }

        if (parentViewModel == null) {
            // Activity-scoped, so login state is shared across the login screens.
            parentViewModel = new ViewModelProvider(parentActivity).get(ViewModelActivityLogin.class);
        }

        // Must run before onViewCreated reads conditionAcceptanceType and before content is
        // observed.
        viewModel.initData(getArguments());

        // Passing a null executor makes PrecomputedTextCompat measure the text on its default
        // background executor; setTextFuture waits for the result when the view is measured.
        disposableContent = viewModel.observeContent()
                .subscribe(
                        (content) -> this.content.setTextFuture(
                                PrecomputedTextCompat.getTextFuture(
                                        content, this.content.getTextMetricsParamsCompat(), null)));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Disposes both subscriptions here because both were made once per fragment, not per view.
        if (disposableContent != null) disposableContent.dispose();
        if (disposableScreenNavigation != null) disposableScreenNavigation.dispose();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Each screen state from the view model, such as the one produced after acceptCondition,
        // is passed straight to the activity's navigator.
        disposableScreenNavigation = viewModel.observeScreenNavigation()
                .subscribe((screenState -> parentActivity.navigateToScreen(screenState)));
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_acceptconditions, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        AppCompatTextView header = view.findViewById(R.id.text);

        back = view.findViewById(R.id.back);
        back.setOnClickListener(this);

        content = view.findViewById(R.id.content);
        confirm = view.findViewById(R.id.confirm);
        // Confirm clicks reach onClick through the toolkit helper rather than a plain listener.
        DisplayToolkit.setPushClickListener(confirm, this);

        checkBox = view.findViewById(R.id.checkboxAcceptConditions);
        checkBox.setOnCheckedChangeListener(this);

        // Depends on initData having set conditionAcceptanceType during onCreate.
        header.setText(viewModel.conditionAcceptanceType.getLocalConditionAcceptanceType());
    }

    @Override
    public void onClick(View view) {
        // Back and confirm are the only ids handled; any other view id is ignored.
        switch (view.getId()) {
            case R.id.back:
                parentActivity.onBackPressed();
                break;
            case R.id.confirm:
                viewModel.acceptCondition();
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
        // Confirm's enabled state follows the checkbox; its state before the first check change
        // comes from the layout.
        confirm.setEnabled(checked);
    }
}
