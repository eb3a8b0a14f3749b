/*
 * Abstract Epoxy model that fills a feed row from a FeedItem. bind writes the fixed fields right
 * away and starts four RxJava subscriptions (elapsed time, live listeners, playback text and
 * recording state) that do their work on the io scheduler and update the holder's views on the
 * main thread. Each subscription is kept in a Disposable field and disposed in unbind, so later
 * emissions for this item stop reaching a holder that may be reused. The three click listener
 * fields are attached to views during bind, and the Holder looks its views up once so each bind
 * reuses them.
 */
package com.pelralia.android.epoxy.models;

import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.text.PrecomputedTextCompat;

import com.airbnb.epoxy.EpoxyHolder;
import com.airbnb.epoxy.EpoxyModelWithHolder;
import com.airbnb.lottie.LottieAnimationView;
import com.pelralia.android.R;
import com.pelralia.android.model.feeditems.FeedItem;
import com.pelralia.android.util.toolkits.BasicToolkit;
import com.pelralia.android.util.toolkits.DisplayToolkit;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public abstract class EpoxyModelBasicFeedItem extends EpoxyModelWithHolder<EpoxyModelBasicFeedItem.Holder> {
    /**
     * Handles for the subscriptions bind starts; each bind overwrites them, and they stay null
     * until the first bind, which is why unbind checks every one.
     */
    private Disposable disposableTime;
    private Disposable disposablePlaybackInformation;
    private Disposable disposableLiveListener;
    private Disposable disposableIsRecording;

    /**
     * Must be non-null whenever bind runs, since almost every step reads from it.
     */
    FeedItem feedItem;
    /**
     * Any of these may be null; setOnClickListener(null) then leaves the view without a click
     * handler.
     */
    View.OnClickListener clickListenerPlay;
    View.OnClickListener clickListenerProfile;
    View.OnClickListener clickListenerLiveListener;

    @Override
    public void bind(final Holder holder) {
        // Text is measured off the main thread with the view's own metrics and applied once the
        // future finishes; a null executor leaves the choice of background executor to the
        // library.
        holder.username.setTextFuture(PrecomputedTextCompat.getTextFuture(feedItem.getUsername(), holder.username.getTextMetricsParamsCompat(), null));
        holder.streamName.setTextFuture(PrecomputedTextCompat.getTextFuture(feedItem.getStreamName(), holder.streamName.getTextMetricsParamsCompat(), null));

        // The username, country name, flag and profile image all share the profile listener, so
        // tapping any of them has the same effect.
        holder.username.setOnClickListener(clickListenerProfile);
        holder.countryName.setOnClickListener(clickListenerProfile);
        holder.countryFlag.setOnClickListener(clickListenerProfile);

        // Set on every bind because a holder can be recycled from another row.
        holder.distance.setVisibility(View.VISIBLE);
        holder.time.setVisibility(View.VISIBLE);

        holder.countryFlag.setImageURI(feedItem.getCountryImage());
        holder.countryName.setTextFuture(PrecomputedTextCompat.getTextFuture(feedItem.getLanguageName(), holder.countryName.getTextMetricsParamsCompat(), null));
        // The time text arrives asynchronously; until the stream emits, the view keeps whatever
        // text it had before.
        disposableTime = feedItem.getTime()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(timeAgo -> holder.time.setTextFuture(PrecomputedTextCompat.getTextFuture(timeAgo, holder.time.getTextMetricsParamsCompat(), null)));
        holder.famousIndicator.setVisibility(feedItem.isFamous() ? View.VISIBLE : View.GONE);

        // The profile image is loaded at 55 dp, converted to pixels for this device.
        DisplayToolkit.loadImageUrl(feedItem.getUserProfilePic(), DisplayToolkit.dpToPx(55f), holder.profileImage, null);
        holder.profileImage.setOnClickListener(clickListenerProfile);

        holder.streamCover.setImageURI(feedItem.getStreamCoverUrl());
        holder.streamCover.setOnClickListener(clickListenerPlay);

        // Sets the starting state from the isRecording() snapshot; the getIsRecording stream below
        // can then change it using the same branches. setForeground exists only from API 23, so
        // older devices get no dark overlay but still show or hide the animation.
        if (feedItem.isRecording()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                holder.streamCover.setForeground(BasicToolkit.getDrawable(R.drawable.rounded_foreground_darktransparent));
            }
            holder.lottieAnimationView.setVisibility(View.VISIBLE);
            holder.lottieAnimationView.playAnimation();
        } else {
            // The overlay is cleared and the animation stopped explicitly, so a recycled holder
            // does not keep a previous row's recording look.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                holder.streamCover.setForeground(null);
            }
            holder.lottieAnimationView.setVisibility(View.GONE);
            holder.lottieAnimationView.cancelAnimation();
        }

        disposableLiveListener = feedItem.getLiveListener()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(feedItemLiveListener -> {
                    String firstUrl = feedItemLiveListener.getFirstImageUrl();
                    String secondUrl = feedItemLiveListener.getSecondImageUrl();

                    // Each listener avatar is hidden when its URL is null, so zero, one or two
                    // avatars can appear.
                    if (firstUrl == null) {
                        holder.profileImageFirstListener.setVisibility(View.GONE);
                    } else {
                        holder.profileImageFirstListener.setVisibility(View.VISIBLE);
                        DisplayToolkit.loadImageUrl(firstUrl, DisplayToolkit.dpToPx(23f), holder.profileImageFirstListener, null);
                    }

                    if (secondUrl == null) {
                        holder.profileImageSecondListener.setVisibility(View.GONE);
                    } else {
                        holder.profileImageSecondListener.setVisibility(View.VISIBLE);
                        DisplayToolkit.loadImageUrl(secondUrl, DisplayToolkit.dpToPx(23f), holder.profileImageSecondListener, null);
                    }

                    // Clicks are wired only when the total listener count is positive; otherwise
                    // they are cleared so a recycled view cannot keep a stale handler.
                    if (feedItemLiveListener.getTotalListenerSize() > 0) {
                        holder.profileImageFirstListener.setOnClickListener(clickListenerLiveListener);
                        holder.profileImageSecondListener.setOnClickListener(clickListenerLiveListener);
                        holder.listenerText.setOnClickListener(clickListenerLiveListener);
                    } else {
                        holder.profileImageFirstListener.setOnClickListener(null);
                        holder.profileImageSecondListener.setOnClickListener(null);
                        holder.listenerText.setOnClickListener(null);
                    }

                    holder.listenerText.setTextFuture(PrecomputedTextCompat.getTextFuture(feedItemLiveListener.getText(), holder.listenerText.getTextMetricsParamsCompat(), null));
                });

        disposablePlaybackInformation = feedItem.getPlaybackInformation()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(playbackInformation -> {
                    holder.playbackInformation.setTextFuture(PrecomputedTextCompat.getTextFuture(playbackInformation, holder.playbackInformation.getTextMetricsParamsCompat(), null));
                    // The line limit can only be worked out after layout gives the view a height,
                    // and the listener removes itself on its first call, so it runs once for each
                    // emission.
                    holder.playbackInformation.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                        @Override
                        public void onGlobalLayout() {
                            holder.playbackInformation.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            // Integer division rounds down to whole lines: a 130 px view with 40
                            // px lines gives 3, so a partly visible fourth line is cut off.
                            int maxLines = holder.playbackInformation.getHeight() / holder.playbackInformation.getLineHeight();
                            holder.playbackInformation.setMaxLines(maxLines);
                        }
                    });
                });

        // Emissions repeat the same overlay and animation logic as the snapshot branch above,
        // keeping the row in step with live changes in recording state.
        disposableIsRecording = feedItem.getIsRecording()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(isRecording -> {
                    if (isRecording) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            holder.streamCover.setForeground(BasicToolkit.getDrawable(R.drawable.rounded_foreground_darktransparent));
                        }
                        holder.lottieAnimationView.setVisibility(View.VISIBLE);
                        holder.lottieAnimationView.playAnimation();
                    } else {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            holder.streamCover.setForeground(null);
                        }
                        holder.lottieAnimationView.setVisibility(View.GONE);
                        holder.lottieAnimationView.cancelAnimation();
                    }
                });
    }

    @Override
    public void unbind(Holder holder) {
        // The base unbind runs first, then each subscription is disposed; the null checks cover an
        // unbind before any bind has run.
        super.unbind(holder);
        if (disposableIsRecording != null) {
            disposableIsRecording.dispose();
        }
        if (disposableLiveListener != null) {
            disposableLiveListener.dispose();
        }
        if (disposablePlaybackInformation != null) {
            disposablePlaybackInformation.dispose();
        }
        if (disposableTime != null) {
            disposableTime.dispose();
        }
    }


    /**
     * The view type is fixed at 0; RecyclerView only reuses a view for models that report the same
     * type, so any model returning 0 needs a layout this Holder can read.
     */
    @Override
    protected int getViewType() {
        return 0;
    }

    /**
     * Holds the views of one row; bindView fills the fields from the item view once, and bind then
     * reads them every time the row is bound.
     */
    public static class Holder extends EpoxyHolder {
        com.facebook.drawee.view.SimpleDraweeView streamCover;
        com.facebook.drawee.view.SimpleDraweeView countryFlag;
        com.facebook.drawee.view.SimpleDraweeView profileImage;
        com.facebook.drawee.view.SimpleDraweeView profileImageFirstListener;
        com.facebook.drawee.view.SimpleDraweeView profileImageSecondListener;
        AppCompatTextView username;
        AppCompatTextView countryName;
        AppCompatTextView streamName;
        AppCompatTextView playbackInformation;
        AppCompatTextView time;
        AppCompatTextView distance;
        AppCompatTextView listenerText;
        AppCompatImageView background;
        AppCompatImageView famousIndicator;
        LottieAnimationView lottieAnimationView;

        @Override
        protected void bindView(View itemView) {
            username = itemView.findViewById(R.id.username);
            countryName = itemView.findViewById(R.id.countryName);
            streamName = itemView.findViewById(R.id.streamName);
            playbackInformation = itemView.findViewById(R.id.playbackInformation);
            time = itemView.findViewById(R.id.time);
            distance = itemView.findViewById(R.id.distance);
            listenerText = itemView.findViewById(R.id.listenerText);
            background = itemView.findViewById(R.id.background);
            famousIndicator = itemView.findViewById(R.id.famousIndicator);
            countryFlag = itemView.findViewById(R.id.countryFlag);
            streamCover = itemView.findViewById(R.id.streamCover);
            profileImage = itemView.findViewById(R.id.profileImage);
            // The two listener avatars are looked up under the ids profileImageFirstLiveListener
            // and profileImageSecondLiveListener, which do not match the field names.
            profileImageFirstListener = itemView.findViewById(R.id.profileImageFirstLiveListener);
            profileImageSecondListener = itemView.findViewById(R.id.profileImageSecondLiveListener);
            lottieAnimationView = itemView.findViewById(R.id.lottieAnimationView);
        }
    }
}
