/*
 * Shows one feed item as a card and keeps parts of the card updated from the item's reactive
 * streams. bind(Holder) first sets the stream name, background, cover image and initial recording
 * look. It then subscribes to four streams (time, live listeners, playback information, recording
 * state), and each callback writes into the holder's views on the main thread. The four Disposable
 * fields are the state shared by both bind overloads and unbind. They are disposed before a
 * rebind, when a changed model takes over the holder, and on unbind, so old callbacks stop writing
 * into a reused holder.
 */
package com.pelralia.android.epoxy.models;

import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.text.PrecomputedTextCompat;

import com.airbnb.epoxy.EpoxyAttribute;
import com.airbnb.epoxy.EpoxyHolder;
import com.airbnb.epoxy.EpoxyModel;
import com.airbnb.epoxy.EpoxyModelClass;
import com.airbnb.epoxy.EpoxyModelWithHolder;
import com.airbnb.lottie.LottieAnimationView;
import com.facebook.drawee.view.SimpleDraweeView;
import com.pelralia.android.R;
import com.pelralia.android.model.feeditems.FeedItem;
import com.pelralia.android.util.toolkits.BasicToolkit;
import com.pelralia.android.util.toolkits.DisplayToolkit;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

@EpoxyModelClass
public abstract class EpoxyModelBasicFeedItemLight extends EpoxyModelWithHolder<EpoxyModelBasicFeedItemLight.Holder> {

    /**
     * Hashed by default, so a different feedItem makes Epoxy see the model as changed and bind it
     * again.
     */
    @EpoxyAttribute
    FeedItem feedItem;

    /**
     * Left out of the model's equality, so a new listener instance on its own does not trigger a
     * rebind.
     */
    @EpoxyAttribute(EpoxyAttribute.Option.DoNotHash)
    View.OnClickListener clickListenerPlay;

    /**
     * Attached to the avatars and listener text only while the live listener count is above zero.
     */
    @EpoxyAttribute(EpoxyAttribute.Option.DoNotHash)
    View.OnClickListener clickListenerLiveListener;

    /**
     * Each field holds the subscription from the latest bind and is null before the first one.
     */
    private Disposable disposableLiveListener;
    private Disposable disposablePlaybackInformation;
    private Disposable disposableTime;
    private Disposable disposableIsRecording;

    @Override
    protected int getViewType() {
        // Every instance reports view type 0, so Epoxy pools their views together for recycling.
        return 0;
    }

    /**
     * Null checks cover a bind that runs before any subscription exists, and disposing an already
     * disposed Disposable does nothing in RxJava.
     */
    private void disposeSubscriptions() {
        if(disposableIsRecording != null){
            disposableIsRecording.dispose();
        }
        if(disposableLiveListener != null){
            disposableLiveListener.dispose();
        }
        if(disposablePlaybackInformation != null){
            disposablePlaybackInformation.dispose();
        }
        if(disposableTime != null){
            disposableTime.dispose();
        }
    }

    @Override
    public void bind(Holder holder, EpoxyModel<?> previouslyBoundModel) {
        // A changed model is bound to the holder without unbind() of the model it replaces.
        if (previouslyBoundModel instanceof EpoxyModelBasicFeedItemLight) {
            ((EpoxyModelBasicFeedItemLight) previouslyBoundModel).disposeSubscriptions();
        }
        // Disposal runs before super.bind, so the old model's callbacks cannot overwrite views
        // after this model has filled them.
        super.bind(holder, previouslyBoundModel);
    }

    @Override
    public void bind(Holder holder) {
        // A model can be bound again without unbind(), so earlier subscriptions are disposed first.
        disposeSubscriptions();
        // Text metrics are computed off the UI thread and applied by setTextFuture when the view
        // is measured; every text in this class is set the same way.
        holder.streamName.setTextFuture(PrecomputedTextCompat.getTextFuture(feedItem.getStreamName(), holder.streamName.getTextMetricsParamsCompat(), null));

        // A recycled holder may carry another item's state, so the background and visibility are
        // reset on every bind.
        holder.background.setImageDrawable(BasicToolkit.getDrawable(R.drawable.rounded_rectangle_purewhite));
        holder.distance.setVisibility(View.VISIBLE);

        holder.time.setVisibility(View.VISIBLE);
        // No subscribeOn here, so the subscription starts on the binding thread; each emitted
        // spannable replaces the time text.
        disposableTime = feedItem.getTime()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(spannable -> {
                    holder.time.setTextFuture(PrecomputedTextCompat.getTextFuture(spannable, holder.time.getTextMetricsParamsCompat(), null));
                });

        //Thumbnail
        holder.streamCover.setImageURI(feedItem.getStreamCoverUrl());
        // Passing null removes any click listener left on the cover by an earlier bind.
        holder.streamCover.setOnClickListener(clickListenerPlay);

        // Sets the recording look before the recording stream emits. View.setForeground exists
        // only from API 23, so older devices get only the animation. Both branches set every
        // property so nothing carries over from a recycled holder.
        if(feedItem.isRecording() == true){
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                holder.streamCover.setForeground(BasicToolkit.getDrawable(R.drawable.rounded_foreground_darktransparent));
            }
            holder.lottieAnimationView.setVisibility(View.VISIBLE);
            holder.lottieAnimationView.playAnimation();
        }else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                holder.streamCover.setForeground(null);
            }
            holder.lottieAnimationView.setVisibility(View.GONE);
            holder.lottieAnimationView.cancelAnimation();
        }

        // Each emission redraws both avatars, their click targets and the listener text.
        disposableLiveListener = feedItem.getLiveListener()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(liveListener -> {
                    String imageUriFirstListener = liveListener.getFirstImageUrl();
                    String imageUriSecondListener = liveListener.getSecondImageUrl();

                    // A null URL hides that avatar; for example, with only a first URL, the second
                    // avatar is GONE.
                    if (imageUriFirstListener == null) {
                        holder.profileImageFirstListener.setVisibility(View.GONE);
                    } else {
                        holder.profileImageFirstListener.setVisibility(View.VISIBLE);
                        // Loads the avatar at a size of 23dp, converted to pixels.
                        DisplayToolkit.loadImageUrl(
                                imageUriFirstListener,
                                DisplayToolkit.dpToPx(23.0f),
                                holder.profileImageFirstListener,
                                null
                        );

                    }

                    if (imageUriSecondListener == null) {
                        holder.profileImageSecondListener.setVisibility(View.GONE);
                    } else {
                        holder.profileImageSecondListener.setVisibility(View.VISIBLE);
                        DisplayToolkit.loadImageUrl(
                                imageUriSecondListener,
                                DisplayToolkit.dpToPx(23.0f),
                                holder.profileImageSecondListener,
                                null
                        );
                    }

                    // With a count of 0, all three listeners are cleared, so taps on the avatars
                    // and text do nothing.
                    if (liveListener.getTotalListenerSize() > 0) {
                        holder.profileImageFirstListener.setOnClickListener(clickListenerLiveListener);
                        holder.profileImageSecondListener.setOnClickListener(clickListenerLiveListener);
                        holder.listenerText.setOnClickListener(clickListenerLiveListener);
                    } else {
                        holder.profileImageFirstListener.setOnClickListener(null);
                        holder.profileImageSecondListener.setOnClickListener(null);
                        holder.listenerText.setOnClickListener(null);
                    }

                    holder.listenerText.setTextFuture(PrecomputedTextCompat.getTextFuture(liveListener.getText(), holder.listenerText.getTextMetricsParamsCompat(), null));

                });

        disposablePlaybackInformation = feedItem.getPlaybackInformation()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(spannable -> {
                    holder.playbackInformation.setTextFuture(PrecomputedTextCompat.getTextFuture(spannable, holder.playbackInformation.getTextMetricsParamsCompat(), null));

                    // Once laid out, limit the text to as many lines as fit into the view's height
                    holder.playbackInformation.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            // Removing the listener first makes it run once per emission instead
                            // of on every layout pass; each emission adds a new one.
                            holder.playbackInformation.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            int containerHeight = holder.playbackInformation.getHeight();
                            int lineHeight = holder.playbackInformation.getLineHeight();

                            // Integer division rounds down; for example, a height of 100px with a
                            // line height of 30px gives 3 lines, and a view shorter than one line
                            // gives 0.
                            int maxLines = containerHeight / lineHeight;

                            holder.playbackInformation.setMaxLines(maxLines);
                        }
                    });
                });

        // Applies later recording changes with the same steps used for the initial state at bind
        // time.
        disposableIsRecording = feedItem.getIsRecording()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(isRecording -> {
                    if(isRecording == true){
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            holder.streamCover.setForeground(BasicToolkit.getDrawable(R.drawable.rounded_foreground_darktransparent));
                        }
                        holder.lottieAnimationView.setVisibility(View.VISIBLE);
                        holder.lottieAnimationView.playAnimation();
                    }else {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            holder.streamCover.setForeground(null);
                        }
                        holder.lottieAnimationView.setVisibility(View.GONE);
                        holder.lottieAnimationView.cancelAnimation();
                    }
                });
    }

    /**
     * Clears disposables that could still be active.
     * @param holder the Holder being unbound
     */
    @Override
    public void unbind(Holder holder) {
        // Disposes the same four subscriptions as disposeSubscriptions, so no callback touches the
        // holder after it is unbound.
        super.unbind(holder);
        if(disposableIsRecording != null){
            disposableIsRecording.dispose();
        }
        if(disposableLiveListener != null){
            disposableLiveListener.dispose();
        }
        if(disposablePlaybackInformation != null){
            disposablePlaybackInformation.dispose();
        }
        if(disposableTime != null){
            disposableTime.dispose();
        }
    }

    /**
     * Looks up view references once per inflated view and reuses them on every bind of that view.
     */
    public static class Holder extends EpoxyHolder {

        AppCompatTextView streamName, playbackInformation, time, distance, listenerText;
        AppCompatImageView background;
        SimpleDraweeView streamCover, profileImageFirstListener, profileImageSecondListener;
        LottieAnimationView lottieAnimationView;

        /**
         * Should bind views to any variables created from views
         *
         * @param view The root view of the model.
         */
        @Override
        protected void bindView(@NonNull View view) {
            this.streamName = view.findViewById(R.id.streamName);
            this.playbackInformation = view.findViewById(R.id.playbackInformation);
            this.time = view.findViewById(R.id.time);
            this.distance = view.findViewById(R.id.distance);
            this.listenerText = view.findViewById(R.id.listenerText);
            this.background = view.findViewById(R.id.background);
            this.streamCover = view.findViewById(R.id.streamCover);

            // Both avatar views are stored under shorter field names than their layout ids.
            this.profileImageFirstListener = view.findViewById(R.id.profileImageFirstLiveListener);
            this.profileImageSecondListener = view.findViewById(R.id.profileImageSecondLiveListener);

            this.lottieAnimationView = view.findViewById(R.id.lottieAnimationView);
        }
    }
}
