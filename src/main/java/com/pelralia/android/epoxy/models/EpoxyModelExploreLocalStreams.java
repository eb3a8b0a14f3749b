/*
 * Binds a local live-stream feed item to a card: the user name, language name and flag, profile
 * picture, cover image, famous badge and recording animation. It connects the profile and back
 * clicks, and both a click and an upward slide call the go-to-stream listener. Two observables on
 * the feed item are subscribed on the main thread, so the playback text and the recording
 * indicator stay current while the card is shown. Subscriptions from an earlier bind, whether kept
 * on this model or on the reused holder, are disposed before new ones start, and unbind disposes
 * this model's pair.
 */
package com.pelralia.android.epoxy.models;

import android.os.Build;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.text.PrecomputedTextCompat;

import com.airbnb.epoxy.EpoxyAttribute;
import com.airbnb.epoxy.EpoxyHolder;
import com.airbnb.epoxy.EpoxyModelClass;
import com.airbnb.epoxy.EpoxyModelWithHolder;
import com.airbnb.lottie.LottieAnimationView;
import com.facebook.drawee.view.SimpleDraweeView;
import com.pelralia.android.R;
import com.pelralia.android.application.Playd;
import com.pelralia.android.model.feeditems.FeedItem;
import com.pelralia.android.util.SlidingTouchListener;
import com.pelralia.android.util.toolkits.BasicToolkit;
import com.pelralia.android.util.toolkits.DisplayToolkit;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

@EpoxyModelClass
public abstract class EpoxyModelExploreLocalStreams extends EpoxyModelWithHolder<EpoxyModelExploreLocalStreams.Holder> {

    /**
     * Attributes set by the controller; bind dereferences feedItem directly, so it must be set
     * before binding.
     */
    @EpoxyAttribute
    FeedItem feedItem;
    @EpoxyAttribute
    View.OnClickListener clickListenerProfile;
    @EpoxyAttribute
    View.OnClickListener clickListenerBack;
    @EpoxyAttribute
    View.OnClickListener clickListenerGoToStream;

    /**
     * Subscriptions made by the most recent bind of this model, kept so the next bind or unbind
     * can cancel them.
     */
    private Disposable disposableRecording;
    private Disposable disposablePlaybackInformation;

    @Override
    public void bind(Holder holder) {
        // Text layout is precomputed with the view's own metrics parameters; the null executor
        // leaves the choice of executor to PrecomputedTextCompat.
        holder.username.setTextFuture(PrecomputedTextCompat.getTextFuture(feedItem.getUsername(), holder.username.getTextMetricsParamsCompat(), null));
        holder.countryName.setTextFuture(PrecomputedTextCompat.getTextFuture(feedItem.getLanguageName(), holder.countryName.getTextMetricsParamsCompat(), null));
        holder.countryFlag.setImageURI(feedItem.getCountryImage());
        // The profile image is requested at 40dp converted to pixels for this device.
        DisplayToolkit.loadImageUrl(feedItem.getUserProfilePic(), DisplayToolkit.dpToPx(40.0F), holder.profileImage, null);
        holder.profileImage.setOnClickListener(clickListenerProfile);
        DisplayToolkit.setPushClickListener(holder.goToStreamButton, clickListenerGoToStream);
        // Sliding up on the button or its swipe area opens the stream
        var slidingTouchListener = new SlidingTouchListener(Playd.context()) {
            @Override
            public boolean onSlideUp() {
                clickListenerGoToStream.onClick(null);
                return false;
            }
        };
        // One listener instance serves both the button and its swipe area, so a slide that starts
        // on either opens the stream.
        holder.goToStreamButton.setOnTouchListener(slidingTouchListener);
        holder.goToStreamSwipeArea.setOnTouchListener(slidingTouchListener);
        holder.back.setOnClickListener(clickListenerBack);
        // GONE rather than INVISIBLE, so the badge takes no space when the user is not famous.
        holder.famousIndicator.setVisibility(feedItem.isFamous() ? View.VISIBLE : View.GONE);
        holder.streamCover.setImageURI(feedItem.getStreamCoverUrl());

        // Recording indicator
        if (feedItem.isRecording()) {
            // View.setForeground exists only from API 23, so older devices get the recording
            // indicator without the darkened cover.
            if (Build.VERSION.SDK_INT >= 23) holder.streamCover.setForeground(BasicToolkit.getDrawable(R.drawable.rounded_foreground_darktransparent));
            holder.recordingIndicator.setVisibility(View.VISIBLE);
            holder.recordingIndicator.playAnimation();
        } else {
            // Views are recycled, so the overlay and animation from an earlier recording item must
            // be cleared explicitly.
            if (Build.VERSION.SDK_INT >= 23) holder.streamCover.setForeground(null);
            holder.recordingIndicator.setVisibility(View.GONE);
            holder.recordingIndicator.cancelAnimation();
        }

        // The holder's subscriptions may belong to a different model that last used this view;
        // left running, they would keep writing that model's values into these views.
        if (disposablePlaybackInformation != null) disposablePlaybackInformation.dispose();
        if (disposableRecording != null) disposableRecording.dispose();
        if (holder.disposablePlaybackInformation != null) holder.disposablePlaybackInformation.dispose();
        if (holder.disposableRecording != null) holder.disposableRecording.dispose();
        // Updates arrive on the main thread because they touch views; the synchronous
        // isRecording() branch above sets the state shown until the first emission.
        disposablePlaybackInformation = feedItem.getPlaybackInformation().observeOn(AndroidSchedulers.mainThread()).subscribe(s -> {
            holder.playbackInformation.setTextFuture(PrecomputedTextCompat.getTextFuture(s, holder.playbackInformation.getTextMetricsParamsCompat(), null));
        });
        disposableRecording = feedItem.getIsRecording().observeOn(AndroidSchedulers.mainThread()).subscribe(isRecording -> {
            if (isRecording) {
                holder.recordingIndicator.setVisibility(View.VISIBLE);
                holder.recordingIndicator.playAnimation();
            } else {
                holder.recordingIndicator.setVisibility(View.GONE);
                holder.recordingIndicator.cancelAnimation();
            }
        });
        // Stored on the holder so whichever model binds this view next can cancel these
        // subscriptions.
        holder.disposablePlaybackInformation = disposablePlaybackInformation;
        holder.disposableRecording = disposableRecording;
    }

    @Override
    public void unbind(Holder holder) {
        super.unbind(holder);
        // Stops live updates once the view leaves this model.
        if (disposablePlaybackInformation != null) disposablePlaybackInformation.dispose();
        if (disposableRecording != null) disposableRecording.dispose();
    }

    /**
     * Looks up each view once in bindView and also carries the subscriptions of the model last
     * bound to it.
     */
    static class Holder extends EpoxyHolder {
        AppCompatTextView username;
        AppCompatTextView countryName;
        SimpleDraweeView countryFlag;
        AppCompatTextView playbackInformation;
        AppCompatTextView goToStreamButton;
        LinearLayout goToStreamSwipeArea;
        AppCompatImageView back;
        SimpleDraweeView streamCover;
        SimpleDraweeView profileImage;
        AppCompatImageView famousIndicator;
        LottieAnimationView recordingIndicator;
        Disposable disposablePlaybackInformation;
        Disposable disposableRecording;
        @Override
        protected void bindView(View itemView) {
            username = itemView.findViewById(R.id.username);
            countryName = itemView.findViewById(R.id.countryName);
            countryFlag = itemView.findViewById(R.id.countryFlag);
            playbackInformation = itemView.findViewById(R.id.playbackInformation);
            goToStreamButton = itemView.findViewById(R.id.goToStreamButton);
            goToStreamSwipeArea = itemView.findViewById(R.id.goToStreamSwipeArea);
            back = itemView.findViewById(R.id.back);
            streamCover = itemView.findViewById(R.id.streamCover);
            profileImage = itemView.findViewById(R.id.profileImage);
            famousIndicator = itemView.findViewById(R.id.famousIndicator);
            recordingIndicator = itemView.findViewById(R.id.recordingIndicator);
        }
    }
}
