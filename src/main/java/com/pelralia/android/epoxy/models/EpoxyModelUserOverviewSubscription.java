/*
 * An Epoxy model with holder that shows one UserOverview as a row: profile image, username,
 * display name, live and famous markers, an action button and a tap target for the whole row. bind
 * fills the recycled Holder's views along one of two paths, chosen by whether the overview's
 * username equals Playd.myUsername(). In the other-user path it subscribes to the overview's
 * followed state to drive the button's label and enabled state. unbind disposes that subscription,
 * and Holder.bindView looks the views up once for reuse by every bind.
 */
package com.pelralia.android.epoxy.models;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.text.PrecomputedTextCompat;

import com.airbnb.epoxy.EpoxyAttribute;
import com.airbnb.epoxy.EpoxyHolder;
import com.airbnb.epoxy.EpoxyModelClass;
import com.airbnb.epoxy.EpoxyModelWithHolder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.pelralia.android.R;
import com.pelralia.android.application.Playd;
import com.pelralia.android.customviews.util.SingleOnClickListener;
import com.pelralia.android.model.UserOverview;
import com.pelralia.android.util.toolkits.BasicToolkit;
import com.pelralia.android.util.toolkits.DisplayToolkit;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

@EpoxyModelClass
public abstract class EpoxyModelUserOverviewSubscription extends EpoxyModelWithHolder<EpoxyModelUserOverviewSubscription.Holder> {

	/**
	 * Compared and hashed. bind reads it without a null check, so it and its username must be
	 * non-null before binding.
	 */
	@EpoxyAttribute UserOverview userOverview;
	/**
	 * DoNotHash keeps the listeners out of the hash and equality, so replacing one does not count
	 * as a change to the row.
	 */
	@EpoxyAttribute(EpoxyAttribute.Option.DoNotHash) View.OnClickListener clickListenerProfile;
	@EpoxyAttribute(EpoxyAttribute.Option.DoNotHash) View.OnClickListener clickListenerSubscribe;

	/**
	 * The followed-state subscription from the last other-user bind; unbind disposes it so a
	 * recycled holder stops updating for a previous user.
	 */
	Disposable disposableFollowed;

	@Override
	public void bind(Holder holder) {

		// Both branches load the image at 55 dp converted to pixels.
		DisplayToolkit.loadImageUrl(userOverview.getProfileImage(), DisplayToolkit.dpToPx(55), holder.profileImage, null);

		// Both branches set the visibility of each optional view and both click listeners, since
		// the holder may still carry state from an earlier bind.
		if (userOverview.getUsername().equals(Playd.myUsername())) {

			holder.username.setTextFuture(PrecomputedTextCompat.getTextFuture(BasicToolkit.getString(R.string.you),holder.username.getTextMetricsParamsCompat(), null));
			holder.displayName.setVisibility(View.GONE);
			holder.profileImage.setBackgroundResource(android.R.color.transparent);
			holder.liveIndicator.setVisibility(View.GONE);
			// INVISIBLE rather than GONE keeps the button's space in the layout.
			holder.button_action.setVisibility(View.INVISIBLE);
			holder.button_action.setOnClickListener(null);
			holder.root.setOnClickListener(null);
			holder.famousIndicator.setVisibility(View.GONE);

		} else {

			holder.username.setTextFuture(PrecomputedTextCompat.getTextFuture(userOverview.getUsername(), holder.username.getTextMetricsParamsCompat(), null));

			// A null or empty display name hides the line instead of showing a blank one.
			if (userOverview.getDisplayName() != null && !userOverview.getDisplayName().isEmpty()) {
				holder.displayName.setVisibility(View.VISIBLE);
				holder.displayName.setTextFuture(PrecomputedTextCompat.getTextFuture(userOverview.getDisplayName(), holder.displayName.getTextMetricsParamsCompat(), null));
			} else {
				holder.displayName.setVisibility(View.GONE);
			}

			// Live shows the indicator and the ring background, loop shows only the background,
			// and anything else clears both; live is tested first, so a user who is both gets the
			// indicator.
			if (userOverview.isLive()) {
				holder.liveIndicator.setVisibility(View.VISIBLE);
				holder.profileImage.setBackground(BasicToolkit.getDrawable(R.drawable.layerlist_colored_liveindicator));
			} else if (userOverview.isLoop()) {
				holder.liveIndicator.setVisibility(View.GONE);
				holder.profileImage.setBackground(BasicToolkit.getDrawable(R.drawable.layerlist_colored_liveindicator));
			} else {
				holder.liveIndicator.setVisibility(View.GONE);
				holder.profileImage.setBackgroundResource(android.R.color.transparent);
			}

			holder.button_action.setVisibility(View.VISIBLE);
			holder.famousIndicator.setVisibility(userOverview.isFamous() ? View.VISIBLE : View.GONE);

			DisplayToolkit.setPushClickListener(holder.button_action, new SingleOnClickListener() {
				@Override public void onSingleClick(View v) {
					// The button is disabled before the callback, blocking repeat taps until a
					// followed emission of false enables it again.
					holder.button_action.setEnabled(false);
					clickListenerSubscribe.onClick(v);
				}
			});
			holder.root.setOnClickListener(clickListenerProfile);

			// Subscribed on the io scheduler and observed on the main thread, so the view updates
			// run on the UI thread; each emission sets the label and enables the button only when
			// not followed.
			disposableFollowed = userOverview.getFollowed()
					.subscribeOn(Schedulers.io())
					.observeOn(AndroidSchedulers.mainThread())
					.subscribe(followed -> {
						holder.button_action.setEnabled(!followed);
						holder.button_action.setTextFuture(PrecomputedTextCompat.getTextFuture(followed ? BasicToolkit.getString(R.string.subscribed) : BasicToolkit.getString(R.string.subscribe), holder.button_action.getTextMetricsParamsCompat(), null));
					});
		}

	}

	@Override
	public void unbind(Holder holder) {
		super.unbind(holder);
		// Null only if no bind of this model has taken the other-user path.
		if (disposableFollowed != null) disposableFollowed.dispose();
	}

	/**
	 * View references for one row; they are null until bindView runs, and each id must exist in
	 * the inflated layout.
	 */
	public static class Holder extends EpoxyHolder {
		ConstraintLayout root;
		SimpleDraweeView profileImage;
		AppCompatTextView username, displayName, button_action;
		AppCompatImageView famousIndicator;
		TextView liveIndicator;

		@Override
		protected void bindView(View itemView) {
			root = itemView.findViewById(R.id.root);
			profileImage = itemView.findViewById(R.id.profileImage);
			username = itemView.findViewById(R.id.textview_username);
			displayName = itemView.findViewById(R.id.textview_displayName);
			button_action = itemView.findViewById(R.id.textViewButton_action);
			famousIndicator = itemView.findViewById(R.id.famousIndicator);
			liveIndicator = itemView.findViewById(R.id.liveIndicator);
		}
	}
}
