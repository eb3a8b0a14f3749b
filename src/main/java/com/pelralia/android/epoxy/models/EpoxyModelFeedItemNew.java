/*
 * Shows one feed entry. bind fills a Holder's views from feedItem, sets the profile and row click
 * listeners, and starts four RxJava subscriptions: the live-since time, artist names, track name,
 * and a cover bitmap whose palette tints the background. These run on the io scheduler and write
 * to the views on the main thread. Their Disposables are model state and are disposed at the start
 * of every bind, when another model of this type takes over the holder, and on unbind, so a
 * recycled holder stops receiving values from an earlier item. Holder looks up each view by id
 * once per created view.
 */
package com.pelralia.android.epoxy.models;

import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.text.PrecomputedTextCompat;
import androidx.palette.graphics.Palette;

import com.airbnb.epoxy.EpoxyHolder;
import com.airbnb.epoxy.EpoxyModel;
import com.airbnb.epoxy.EpoxyModelWithHolder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.pelralia.android.R;
import com.pelralia.android.application.Playd;
import com.pelralia.android.model.feeditems.FeedItem;
import com.pelralia.android.util.toolkits.BasicToolkit;
import com.pelralia.android.util.toolkits.DisplayToolkit;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public abstract class EpoxyModelFeedItemNew extends EpoxyModelWithHolder<EpoxyModelFeedItemNew.Holder> {

    /**
     * This field and the listeners below are package-private so classes in this package can assign
     * them. bind reads feedItem without a null check, so it must be set before binding.
     */
    FeedItem feedItem;

    /**
     * There is one handle per subscription started in bind. A handle stays set after disposal, and
     * disposing a finished or already disposed one has no effect.
     */
    private Disposable disposablePlaybackInformation;
    private Disposable disposablePlaybackInformationTrack;
    private Disposable disposableTime;
    private Disposable disposableStreamCover;

    View.OnClickListener clickListenerPlay;

    View.OnClickListener clickListenerProfile;

    /**
     * Both bind paths share this method; unbind repeats the same four disposals.
     */
    private void disposeSubscriptions() {
        if (disposablePlaybackInformation != null) {
            disposablePlaybackInformation.dispose();
        }
        if (disposablePlaybackInformationTrack != null) {
            disposablePlaybackInformationTrack.dispose();
        }
        if (disposableTime != null) {
            disposableTime.dispose();
        }
        if (disposableStreamCover != null) {
            disposableStreamCover.dispose();
        }
    }

    @Override
    public void bind(Holder holder, EpoxyModel<?> previouslyBoundModel) {
        // A changed model is bound to the holder without unbind() of the model it replaces.
        if (previouslyBoundModel instanceof EpoxyModelFeedItemNew) {
            ((EpoxyModelFeedItemNew) previouslyBoundModel).disposeSubscriptions();
        }
        super.bind(holder, previouslyBoundModel);
    }

    @Override
    public void bind(Holder holder) {
        // This clears the model's own earlier subscriptions when it is bound again without an
        // unbind. The fields below are overwritten, so old streams would otherwise keep updating
        // the views.
        disposeSubscriptions();
        // Text is set as a PrecomputedTextCompat future built with the view's own metrics, so the
        // text can be measured before the view needs it.
        holder.username.setTextFuture(PrecomputedTextCompat.getTextFuture(feedItem.getUsername(), holder.username.getTextMetricsParamsCompat(),
                null));

        holder.streamName.setTextFuture(PrecomputedTextCompat
                .getTextFuture(feedItem.getStreamName(), holder.streamName.getTextMetricsParamsCompat(), null));

        holder.profileImage.setOnClickListener(clickListenerProfile);
        holder.root.setOnClickListener(clickListenerPlay);

        holder.countryFlag.setImageURI(feedItem.getCountryImage());

        // subscribeOn(io) runs the time source off the main thread, and observeOn(mainThread) is
        // required because the span is written into a view.
        disposableTime = feedItem.getTime().subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(span -> holder.liveSince.setTextFuture(PrecomputedTextCompat
                        .getTextFuture(span, holder.liveSince.getTextMetricsParamsCompat(), null)));

        holder.famousIndicator.setVisibility(feedItem.isFamous() ? View.VISIBLE : View.GONE);

        // 55 dp is converted to pixels and passed to loadImageUrl alongside the URL.
        DisplayToolkit.loadImageUrl(feedItem.getUserProfilePic(), DisplayToolkit.dpToPx(55.0F), holder.profileImage, null);

        // Tint the background with the dark muted colour of the stream cover
        disposableStreamCover = DisplayToolkit.observeBitmapFromUrl(feedItem.getStreamCoverUrl(),
                false,
                Playd.graph().getExecutorService(),
                Playd.graph().getBitmapCacheManager())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .take(1)
                .subscribe(bitmap -> {
                    // Because of take(1) upstream, only the first bitmap is used. If Palette finds
                    // no dark muted swatch, the colorLighterBlack resource is used instead.
                    Palette palette = new Palette.Builder(bitmap).generate();
                    holder.coloredBackground
                            .setBackgroundColor(palette.getDarkMutedColor(BasicToolkit.getColor(R.color.colorLighterBlack)));
                }, throwable -> {
                    // The background keeps its current colour when the cover cannot be loaded.
                });

        // The cover view loads the same URL itself; the bitmap stream above is only used for the
        // tint.
        holder.streamCover.setImageURI(feedItem.getStreamCoverUrl());
        // Artist names and track name follow the same io-to-main-thread pattern as the time text.
        disposablePlaybackInformation = feedItem.getPlaybackInformation()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(span -> {
                    holder.artistNames.setTextFuture(PrecomputedTextCompat
                            .getTextFuture(span, holder.artistNames.getTextMetricsParamsCompat(), null));
                });

        disposablePlaybackInformationTrack = feedItem.getPlaybackInformationTrack().subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(span -> holder.trackName.setTextFuture(PrecomputedTextCompat
                        .getTextFuture(span, holder.trackName.getTextMetricsParamsCompat(), null)));

    }

    @Override
    public void unbind(Holder holder) {
        // super.unbind runs first, then each subscription is disposed so nothing writes into the
        // holder after it passes to another model.
        super.unbind(holder);

        if (disposablePlaybackInformation != null) {
            disposablePlaybackInformation.dispose();
        }

        if (disposablePlaybackInformationTrack != null) {
            disposablePlaybackInformationTrack.dispose();
        }

        if (disposableTime != null) {
            disposableTime.dispose();
        }

        if (disposableStreamCover != null) {
            disposableStreamCover.dispose();
        }
    }

    @Override
    protected int getViewType() {
        // This returns a fixed view type 0 instead of Epoxy's layout-based one, and RecyclerView
        // shares recycled views among all models that report the same type.
        return 0;
    }

    /**
     * Views are cached here so bind does not search the view hierarchy each time.
     */
    public static class Holder extends EpoxyHolder {
        ConstraintLayout root;
        SimpleDraweeView streamCover;
        SimpleDraweeView profileImage;
        SimpleDraweeView countryFlag;

        AppCompatTextView liveSince;
        AppCompatTextView artistNames;
        AppCompatTextView trackName;
        AppCompatTextView username;
        AppCompatTextView streamName;

        AppCompatImageView famousIndicator;
        View coloredBackground;

        @Override
        protected void bindView(View itemView) {
            // Every id must exist in the item layout. A missing one leaves its field null, and
            // bind would then throw.
            root = itemView.findViewById(R.id.root);
            streamCover = itemView.findViewById(R.id.streamCover);
            profileImage = itemView.findViewById(R.id.profileImage);
            countryFlag = itemView.findViewById(R.id.countryFlag);
            liveSince = itemView.findViewById(R.id.liveSince);
            artistNames = itemView.findViewById(R.id.artistNames);
            trackName = itemView.findViewById(R.id.trackName);
            username = itemView.findViewById(R.id.username);
            streamName = itemView.findViewById(R.id.streamName);
            famousIndicator = itemView.findViewById(R.id.famousIndicator);
            coloredBackground = itemView.findViewById(R.id.coloredBackground);
        }
    }

}
