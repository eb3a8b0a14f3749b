/*
 * Shows one Loop in a scrollable item view. A Holder looks up the child views once. bind then
 * fills them from the loop, puts a spinner on the loop image and subscribes to the loop's
 * album-art stream, so track, artist and images update as values arrive. The subscription is kept
 * in a field and unbind disposes it, so each bind must be paired with an unbind for the same view.
 * The three click listeners are passed straight through to their views.
 */
package com.pelralia.android.epoxy.models;

import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.text.PrecomputedTextCompat;

import com.airbnb.epoxy.EpoxyHolder;
import com.airbnb.epoxy.EpoxyModelWithHolder;
import com.facebook.drawee.drawable.AutoRotateDrawable;
import com.facebook.drawee.view.SimpleDraweeView;
import com.pelralia.android.R;
import com.pelralia.android.model.loops.Loop;
import com.pelralia.android.util.toolkits.BasicToolkit;
import com.pelralia.android.util.toolkits.DisplayToolkit;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

public abstract class EpoxyModelLoop extends EpoxyModelWithHolder<EpoxyModelLoop.Holder> {

    /**
     * Must be set before bind, since bind calls its getters with no null check.
     */
    Loop loop;

    View.OnClickListener clickListenerBack;

    View.OnClickListener clickListenerExitLoop;

    View.OnClickListener clickListenerProfile;

    /**
     * Holds only the subscription from the latest bind; unbind disposes it so callbacks stop
     * writing into a holder that may be reused for another model.
     */
    private Disposable disposablePlaybackInformation;

    @Override
    public void bind(Holder holder) {

        // Text is handed over as a PrecomputedTextCompat future built with the view's own metrics
        // params, so the layout work can run off the main thread before the view applies it.
        holder.username.setTextFuture(
                PrecomputedTextCompat.getTextFuture(loop.getUsername(), holder.username.getTextMetricsParamsCompat(), null));

        // suggested loops get a fixed subtext instead of their own
        if (loop.getId().startsWith("loop_playd&Original")) {
            holder.subtext.setTextFuture(PrecomputedTextCompat.getTextFuture(BasicToolkit.getString(R.string.suggested), holder.subtext.getTextMetricsParamsCompat(), null));
        } else {
            holder.subtext.setTextFuture(PrecomputedTextCompat.getTextFuture(loop.getSubtext(), holder.subtext.getTextMetricsParamsCompat(), null));
        }

        // GONE rather than INVISIBLE, so the indicator takes no space for loops that are not
        // famous.
        holder.famousIndicator.setVisibility((loop.isFamous()) ? View.VISIBLE : View.GONE);

        DisplayToolkit.loadImageUrl(loop.getProfileImage(), DisplayToolkit.dpToPx(40.0f), holder.profileImage, null);

        // A rotating progress drawable stays as the loop image's background until album art loads;
        // run() starts its rotation, and 500 is the interval handed to the drawable.
        AutoRotateDrawable rotateDrawable = new AutoRotateDrawable(BasicToolkit.getDrawable(R.drawable.circleprogressbar_large), 500);
        rotateDrawable.run();
        holder.loopImage.setBackground(rotateDrawable);

        // Each emission is a triple of track name, artist name and image URL. observeOn moves the
        // callback to the main thread because it writes to views.
        disposablePlaybackInformation = loop.getObservableAlbumArt()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(playbackInformation -> {

                    holder.trackName.setTextFuture(
                            PrecomputedTextCompat.getTextFuture(playbackInformation.getFirst(), holder.trackName.getTextMetricsParamsCompat(), null));
                    holder.artistName.setTextFuture(
                            PrecomputedTextCompat.getTextFuture(playbackInformation.getSecond(), holder.artistName.getTextMetricsParamsCompat(), null));

                    DisplayToolkit.loadImageUrl(playbackInformation.getThird(), -1, holder.loopImage, null);
                    DisplayToolkit.loadImageUrl(playbackInformation.getThird(), -1, holder.background, true, null);
                });

        holder.back.setOnClickListener(clickListenerBack);

        holder.profileImage.setOnClickListener(clickListenerProfile);

        holder.clickViewLeave.setOnClickListener(clickListenerExitLoop);
    }

    @Override
    public void unbind(Holder holder) {
        super.unbind(holder);
        // The null check covers an unbind that comes before any bind has stored a subscription.
        if (disposablePlaybackInformation != null) disposablePlaybackInformation.dispose();
    }

    static class Holder extends EpoxyHolder {

        AppCompatTextView username;
        AppCompatTextView subtext;

        AppCompatTextView trackName;
        AppCompatTextView artistName;

        SimpleDraweeView background;

        AppCompatImageView back;
        AppCompatImageView famousIndicator;

        SimpleDraweeView profileImage;
        SimpleDraweeView loopImage;

        View clickViewLeave;

        @Override
        protected void bindView(View itemView) {

            username = itemView.findViewById(R.id.username);
            subtext = itemView.findViewById(R.id.subtext);

            trackName = itemView.findViewById(R.id.trackName);
            artistName = itemView.findViewById(R.id.artistName);

            background = itemView.findViewById(R.id.background);

            back = itemView.findViewById(R.id.leaveLoop);
            famousIndicator = itemView.findViewById(R.id.famousIndicator);

            profileImage = itemView.findViewById(R.id.profileImage);
            loopImage = itemView.findViewById(R.id.loopImage);

            clickViewLeave = itemView.findViewById(R.id.clickViewLeave);
        }
    }
}
