/*
 * Binds one explore-local-streams feed card, where the root view and the button share one click
 * listener. The header text and location image depend on whether the widget item carries a lazy
 * image source. With no source, the card shows a fixed nearby string over a bundled drawable
 * stretched to fit. Otherwise it shows the country name and loads the image URI from an
 * asynchronous stream, and unbind disposes that stream.
 */
package com.pelralia.android.epoxy.models;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.text.PrecomputedTextCompat;

import com.airbnb.epoxy.EpoxyAttribute;
import com.airbnb.epoxy.EpoxyHolder;
import com.airbnb.epoxy.EpoxyModelClass;
import com.airbnb.epoxy.EpoxyModelWithHolder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.pelralia.android.R;
import com.pelralia.android.model.feeditems.ExploreLocalStreamsWidget;
import com.pelralia.android.util.toolkits.BasicToolkit;
import com.pelralia.android.util.toolkits.DisplayToolkit;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

@EpoxyModelClass
public abstract class EpoxyModelFeedWidgetExploreLocalStreamsNew extends EpoxyModelWithHolder<EpoxyModelFeedWidgetExploreLocalStreamsNew.Holder> {

	@EpoxyAttribute
	ExploreLocalStreamsWidget cityItem;

	@EpoxyAttribute
	View.OnClickListener clickListener;

	/**
	 * Holds the pending image subscription between bind and unbind; it is assigned only in the
	 * lazy-image branch.
	 */
	private Disposable disposableLazyImage;

	@Override
	public void bind(@NonNull Holder holder) {
		super.bind(holder);

		holder.root.setOnClickListener(clickListener);
		DisplayToolkit.setPushClickListener(holder.button, clickListener);
		// A null source selects the fixed nearby card instead of a city card.
		if (cityItem.getLazyImageUrl() == null) {
			holder.header.setTextFuture(PrecomputedTextCompat.getTextFuture(BasicToolkit.getString(R.string.nearBy), holder.header.getTextMetricsParamsCompat(), null));
			holder.locationImage.setScaleType(ImageView.ScaleType.FIT_XY);
			holder.locationImage.setImageURI(DisplayToolkit.getInternalImagePathAsUri(R.drawable.nearby_example));

		} else {
			holder.header.setTextFuture(PrecomputedTextCompat.getTextFuture(cityItem.getCountryName(), holder.header.getTextMetricsParamsCompat(), null));
			holder.locationImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
			// The stream is subscribed on the io scheduler and its result is delivered on the main
			// thread, because setImageURI touches the view.
			disposableLazyImage = cityItem.getLazyImageUrl()
					.subscribeOn(Schedulers.io())
					.observeOn(AndroidSchedulers.mainThread())
					.subscribe(s -> {
						holder.locationImage.setImageURI(s);
					});
		}

	}

	@Override
	public void unbind(@NonNull Holder holder) {
		super.unbind(holder);

		// Disposing stops a late image from being written into a holder that Epoxy may already
		// have handed to another model.
		if (disposableLazyImage != null) {
			disposableLazyImage.dispose();
		}

	}

	static class Holder extends EpoxyHolder {

		ConstraintLayout root;
		AppCompatTextView header;
		AppCompatTextView subtext;
		SimpleDraweeView locationImage;
		AppCompatTextView button;

		@Override
		protected void bindView(@NonNull View itemView) {
			// Views are looked up once per holder, so each bind works on stored references instead
			// of searching the view tree again.
			root = (ConstraintLayout) itemView.findViewById(R.id.root);
			header = (AppCompatTextView) itemView.findViewById(R.id.header);
			subtext = (AppCompatTextView) itemView.findViewById(R.id.subtext);
			locationImage = (SimpleDraweeView) itemView.findViewById(R.id.locationImage);
			button = (AppCompatTextView) itemView.findViewById(R.id.button);
		}
	}

}
