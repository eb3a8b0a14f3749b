/*
 * Shows an end-of-session screen whose three texts are picked by a category string that the view
 * model reads from the fragment arguments. onViewCreated binds the views, offsets the back button
 * below the activity's top margin and calls viewModel.init before any getter is read. It then
 * fills header, subheader and subtext for the matching category and loads the profile image. All
 * three clickable views report to onClick: back and the action button leave the screen, and the
 * image opens the profile of the same username.
 */
package com.pelralia.android.fragments;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.text.PrecomputedTextCompat;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelralia.android.R;
import com.pelralia.android.fragments.base.BaseFragment;
import com.pelralia.android.model.NavDirections;
import com.pelralia.android.util.toolkits.BasicToolkit;
import com.pelralia.android.util.toolkits.DisplayToolkit;
import com.pelralia.android.viewmodels.activities.ViewModelActivityMain;
import com.pelralia.android.viewmodels.fragments.ViewModelFragmentNotActiveAnymore;

public class FragmentNotActiveAnymore extends BaseFragment<ViewModelFragmentNotActiveAnymore, ViewModelActivityMain> implements View.OnClickListener {

	/**
	 * Assigned in onViewCreated and only valid while the view exists.
	 */
	private AppCompatTextView header, subheader, subtext;

	private AppCompatTextView actionButton;
	private AppCompatImageView back;
	private SimpleDraweeView profileImage;

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		header = view.findViewById(R.id.text);
		subtext = view.findViewById(R.id.subtext);
		subheader = view.findViewById(R.id.subheader);

		actionButton = view.findViewById(R.id.actionButton);
		// The action button and the profile image go through DisplayToolkit.setPushClickListener,
		// while back gets a plain listener; all of them end up in onClick.
		DisplayToolkit.setPushClickListener(actionButton, this);

		back = view.findViewById(R.id.back);
		back.setOnClickListener(this);

		profileImage = view.findViewById(R.id.profileImage);
		DisplayToolkit.setPushClickListener(profileImage, this);

		// The cast assumes the back button's parent layout gives it margin params; only the top
		// margin is replaced with parentActivity.marginTop, and the other three are kept.
		ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) back.getLayoutParams();
		layoutParams.setMargins(layoutParams.leftMargin, parentActivity.marginTop, layoutParams.rightMargin, layoutParams.bottomMargin);

		// This must run before the switch and the image load, since getCategory, getUsername and
		// getProfileImage read what init stored from the arguments.
		viewModel.init(getArguments());

		// A category matching none of the three cases leaves all three texts as the layout defines
		// them; a null category makes the string switch throw a NullPointerException.
		switch (viewModel.getCategory()){
			case "CATEGORY_NOT_ACTIVE_ANYMORE_I_STOPPED":
				// The username is put into the format string, and the text layout is precomputed
				// against this view's own metrics params; the null executor lets the library pick
				// its default one.
				subheader.setTextFuture(PrecomputedTextCompat.getTextFuture(String.format(BasicToolkit.getString(R.string.you_do_not_listen_to_x_anymore), viewModel.getUsername()), subheader.getTextMetricsParamsCompat(), null));
				header.setTextFuture(PrecomputedTextCompat.getTextFuture(BasicToolkit.getString(R.string.seeYouNextTime), header.getTextMetricsParamsCompat(), null));
				subtext.setTextFuture(PrecomputedTextCompat.getTextFuture(BasicToolkit.getString(R.string.infoText_stoppedListening), subtext.getTextMetricsParamsCompat(), null));
				break;
			case "CATEGORY_NOT_ACTIVE_ANYMORE_OTHER_STOPPED":
				// This case and the TOO_LATE case use the same subheader and subtext resources and
				// differ only in the header string.
				subheader.setTextFuture(PrecomputedTextCompat.getTextFuture(String.format(BasicToolkit.getString(R.string.x_is_not_live_anymore), viewModel.getUsername()), subheader.getTextMetricsParamsCompat(), null));
				header.setTextFuture(PrecomputedTextCompat.getTextFuture(BasicToolkit.getString(R.string.thatWasGreat), header.getTextMetricsParamsCompat(), null));
				subtext.setTextFuture(PrecomputedTextCompat.getTextFuture(BasicToolkit.getString(R.string.infoText_stoppedLive), subtext.getTextMetricsParamsCompat(), null));
				break;
			case "CATEGORY_NOT_ACTIVE_ANYMORE_TOO_LATE":
				subheader.setTextFuture(PrecomputedTextCompat.getTextFuture(String.format(BasicToolkit.getString(R.string.x_is_not_live_anymore), viewModel.getUsername()), subheader.getTextMetricsParamsCompat(), null));
				header.setTextFuture(PrecomputedTextCompat.getTextFuture(BasicToolkit.getString(R.string.tooLate), header.getTextMetricsParamsCompat(), null));
				subtext.setTextFuture(PrecomputedTextCompat.getTextFuture(BasicToolkit.getString(R.string.infoText_stoppedLive), subtext.getTextMetricsParamsCompat(), null));
				break;
		}

		// Loads the URL the view model returned into profileImage, whichever category was matched.
		DisplayToolkit.loadImageUrl(viewModel.getProfileImage(), -1, profileImage, null);
	}

	@Override
	protected Class<ViewModelFragmentNotActiveAnymore> getViewModel() {
		return ViewModelFragmentNotActiveAnymore.class;
	}

	@Override
	protected Class<ViewModelActivityMain> getParentViewModel() {
		return ViewModelActivityMain.class;
	}

	@Override
	protected int getLayoutResourceId() {
		return R.layout.fragment_notactiveanymore;
	}

	@Override
	public boolean showBottomBar() {
		return false;
	}

	@Override
	public void onClick(View v) {
		// Back and the action button share one case, so both simply pop this screen through the
		// activity.
		switch (v.getId()) {
			case R.id.back:
			case R.id.actionButton:
				parentActivity.onBackPressed();
				break;
			case R.id.profileImage:
				// The target screen receives the username under the key USERNAME, with null as the
				// third NavState argument.
				Bundle bundle = new Bundle();
				bundle.putString("USERNAME", viewModel.getUsername());
				parentActivity.navigateToScreen(new NavDirections.NavState<>(NavDirections.FOREIGN_PROFILE, bundle, null));
				break;
		}

	}
}
