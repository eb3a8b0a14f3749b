/*
 * A feed row model shows a user's name and profile image, taken from whatever the loop's
 * observable moodlist emits. bind subscribes on the IO scheduler and applies each emission on the
 * main thread. The resulting Disposable is kept in a field, and it is disposed on unbind or when a
 * newer model of this type rebinds the same holder. observableLoop must be set before binding,
 * since bind dereferences it.
 */
package com.pelralia.android.epoxy.models;

import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.text.PrecomputedTextCompat;

import com.airbnb.epoxy.EpoxyHolder;
import com.airbnb.epoxy.EpoxyModel;
import com.airbnb.epoxy.EpoxyModelWithHolder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.pelralia.android.R;
import com.pelralia.android.model.loops.Loop;
import com.pelralia.android.model.loops.ObservableLoop;
import com.pelralia.android.util.toolkits.BasicToolkit;
import com.pelralia.android.util.toolkits.DisplayToolkit;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public abstract class EpoxyModelFeedWidgetMyLoop extends EpoxyModelWithHolder<EpoxyModelFeedWidgetMyLoop.Holder> {
    ObservableLoop observableLoop;

    View.OnClickListener clickListener;

    /**
     * Subscription from the latest bind; null until bind has run once.
     */
    Disposable disposableMyMoodlist;

    @Override
    public void bind(EpoxyModelFeedWidgetMyLoop.Holder holder, EpoxyModel<?> previouslyBoundModel) {
        // When a holder is rebound, the previous model's subscription is disposed so its late
        // emissions cannot overwrite the views now owned by this model.
        if (previouslyBoundModel instanceof EpoxyModelFeedWidgetMyLoop) {
            Disposable previous = ((EpoxyModelFeedWidgetMyLoop) previouslyBoundModel).disposableMyMoodlist;
            if (previous != null) previous.dispose();
        }
        super.bind(holder, previouslyBoundModel);
    }

    @Override
    public void bind(EpoxyModelFeedWidgetMyLoop.Holder holder) {
        // Every emission rewrites the views; nothing is shown from the loop until the first one
        // arrives.
        disposableMyMoodlist = observableLoop.getObservableMoodlist().subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Loop>() {
                    @Override
                    public void accept(Loop loop) {
                        holder.username.setTextFuture(PrecomputedTextCompat.getTextFuture(loop.getUsername(), holder.username.getTextMetricsParamsCompat(), null));
                        DisplayToolkit.loadImageUrl(loop.getProfileImage(), 250, holder.profileImage, null);

                        // With no playlist id the plus icon is shown and the background removed;
                        // otherwise the plus is hidden and the live-indicator background is set.
                        if (loop.getPlaydListId() == null) {
                            holder.plus.setVisibility(View.VISIBLE);
                            holder.profileImage.setBackground(null);
                        } else {
                            holder.plus.setVisibility(View.GONE);
                            holder.profileImage.setBackground(BasicToolkit.getDrawable(R.drawable.layerlist_colored_liveindicator));
                        }
                    }
                });
        // Listeners are attached outside the subscription, so the row is clickable before any data
        // arrives.
        holder.username.setOnClickListener(clickListener);
        DisplayToolkit.setPushClickListener(holder.profileImage, clickListener);
    }

    @Override
    public void unbind(EpoxyModelFeedWidgetMyLoop.Holder holder) {
        super.unbind(holder);
        if(disposableMyMoodlist != null) disposableMyMoodlist.dispose();
    }

    /**
     * Views are looked up once per item view in bindView and reused on each bind.
     */
    public static class Holder extends EpoxyHolder {
        SimpleDraweeView profileImage;
        AppCompatTextView username;
        ImageView plus;

        @Override
        protected void bindView(View itemView) {
            profileImage = (SimpleDraweeView) itemView.findViewById(R.id.profileImage);
            username = (AppCompatTextView) itemView.findViewById(R.id.username);
            plus = (ImageView) itemView.findViewById(R.id.plus);
        }
    }
}
