/*
 * Binds a card that shows a country name on a tappable text button and a skyline image, loading
 * the image either straight from a URL or from an asynchronous source. For the asynchronous case,
 * bind keeps a subscription that unbind disposes, so a recycled view is not updated by a late
 * result.
 */
package com.pelralia.android.epoxy.models;

import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.text.PrecomputedTextCompat;

import com.airbnb.epoxy.EpoxyHolder;
import com.airbnb.epoxy.EpoxyModelWithHolder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.pelralia.android.R;
import com.pelralia.android.model.feeditems.ExploreLocalStreamsWidget;
import com.pelralia.android.util.toolkits.DisplayToolkit;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public abstract class EpoxyModelFeedWidgetExploreLocalStreams extends EpoxyModelWithHolder<EpoxyModelFeedWidgetExploreLocalStreams.Holder> {
    /**
     * Must be set before bind, which reads it without a null check.
     */
    ExploreLocalStreamsWidget cityItem;
    View.OnClickListener clickListener;

    private Disposable disposableLazyImage;

    @Override
    public void bind(Holder holder) {
        super.bind(holder);

        holder.actionButton.setTextFuture(PrecomputedTextCompat.getTextFuture
                (cityItem.getCountryName(), holder.actionButton.getTextMetricsParamsCompat(), null));

        DisplayToolkit.setPushClickListener(holder.actionButton, clickListener);

        if (cityItem.getLazyImageUrl() != null) {
            // The lazy source is subscribed on the io scheduler and observed on the main thread,
            // because setImageURI touches the view.
            disposableLazyImage = cityItem.getLazyImageUrl()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(s -> holder.skylineImage.setImageURI(s));
        } else {
            holder.skylineImage.setImageURI(cityItem.getImageUrl());
        }
    }

    @Override
    public void unbind(EpoxyModelFeedWidgetExploreLocalStreams.Holder holder) {
        super.unbind(holder);

        if (disposableLazyImage != null) {
            disposableLazyImage.dispose();
        }
    }

    static class Holder extends EpoxyHolder {
        SimpleDraweeView skylineImage;
        AppCompatTextView actionButton;

        @Override
        protected void bindView(View itemView) {
            skylineImage = itemView.findViewById(R.id.citySkylineImage);
            actionButton = itemView.findViewById(R.id.actionButton);
        }
    }
}
