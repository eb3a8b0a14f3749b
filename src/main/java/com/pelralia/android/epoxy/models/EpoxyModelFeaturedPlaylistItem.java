/*
 * Epoxy model for one featured playlist row. bind fills the track and artist text through
 * precomputed-text futures and subscribes to two streams from the FeaturedPlaylistItem. The first
 * stream restyles the row and rewires its click listeners each time the playing state emits. The
 * second delivers album art to the fading image view. The two Disposable fields hold these
 * subscriptions from bind until unbind, so unbind expects a prior bind on the same model.
 * playlistItem is the only hashed attribute, so a change to the listeners alone does not trigger a
 * rebind.
 */
package com.pelralia.android.epoxy.models;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.text.PrecomputedTextCompat;

import com.airbnb.epoxy.EpoxyAttribute;
import com.airbnb.epoxy.EpoxyHolder;
import com.airbnb.epoxy.EpoxyModelClass;
import com.airbnb.epoxy.EpoxyModelWithHolder;
import com.pelralia.android.R;
import com.pelralia.android.customviews.FadingImageView;
import com.pelralia.android.customviews.util.SingleOnClickListener;
import com.pelralia.android.model.feeditems.FeaturedPlaylistItem;
import com.pelralia.android.util.toolkits.BasicToolkit;

import org.jetbrains.annotations.NotNull;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

@EpoxyModelClass
public abstract class EpoxyModelFeaturedPlaylistItem extends EpoxyModelWithHolder<EpoxyModelFeaturedPlaylistItem.Holder> {
    @EpoxyAttribute
    FeaturedPlaylistItem playlistItem;
    /**
     * hash = false leaves these listeners out of the model's equality, so a new listener instance
     * on each build does not count as a change.
     */
    @EpoxyAttribute(hash = false)
    View.OnClickListener clickListenerPlay, clickListenerShowComment, clickListenerHideComment;

    /**
     * Assigned in bind and disposed in unbind; both are null before the first bind.
     */
    private Disposable disposableAlbumArt, disposableIsPlaying;

    @Override
    public void bind(@NotNull Holder holder) {
        // Text metrics come from the target view, so the precomputed text matches how that view
        // lays it out; the null executor leaves the choice of thread to the library.
        holder.trackName.setTextFuture(
                PrecomputedTextCompat.getTextFuture(playlistItem.getTrackName(), holder.trackName.getTextMetricsParamsCompat(), null));
        holder.artistName.setTextFuture(
                PrecomputedTextCompat.getTextFuture(playlistItem.getTrackArtistName(), holder.artistName.getTextMetricsParamsCompat(), null));

        // Each emission re-applies the text color and the listeners, so the row follows the latest
        // playing state rather than only the first one.
        disposableIsPlaying = playlistItem.getIsPlaying().observeOn(AndroidSchedulers.mainThread()).subscribe((isPlaying) -> {
            if (isPlaying) {
                holder.root.setOnClickListener(null);
                holder.trackName.setTextColor(BasicToolkit.getColor(R.color.colorPrimaryFirst));
            } else {
                holder.commentIcon.setVisibility(View.GONE);
                holder.trackName.setTextColor(BasicToolkit.getColor(R.color.colorBlack));
            }

            holder.root.setOnClickListener(clickListenerPlay);
            holder.commentIcon.setOnClickListener(new SingleOnClickListener() {
                @Override
                public void onSingleClick(View v) {
                    clickListenerPlay.onClick(v);
                    clickListenerShowComment.onClick(v);
                }
            });

            // An empty video comment URL hides the comment icon. Otherwise the icon is shown, and
            // tapping the row runs clickListenerPlay and then clickListenerShowComment, in that
            // order.
            if (playlistItem.getVideoCommentUrl().isEmpty()) {
                holder.commentIcon.setVisibility(View.GONE);
            } else {
                holder.commentIcon.setVisibility(View.VISIBLE);
                holder.root.setOnClickListener(new SingleOnClickListener() {
                    @Override
                    public void onSingleClick(View v) {
                        clickListenerPlay.onClick(v);
                        clickListenerShowComment.onClick(v);
                    }
                });
            }
        });

        disposableAlbumArt = playlistItem.getAlbumArt().observeOn(Schedulers.io()).subscribe((value) ->
                holder.albumArt.setFadingRoundImage(value));
    }

    @Override
    public void unbind(@NonNull EpoxyModelFeaturedPlaylistItem.Holder holder) {
        super.unbind(holder);

        // Disposing ends both subscriptions, so no later emission can touch a holder that Epoxy
        // reuses for another item.
        disposableAlbumArt.dispose();
        disposableIsPlaying.dispose();
        holder.albumArt.release(-1);
    }

    @Override
    protected int getViewType() {
        return 0;
    }

    /**
     * The views are looked up once per item view in bindView; a field stays null if the layout has
     * no view with the matching id.
     */
    static class Holder extends EpoxyHolder {
        ConstraintLayout root;
        FadingImageView albumArt;
        AppCompatTextView trackName, artistName;
        AppCompatImageView commentIcon;

        @Override
        protected void bindView(@NotNull View itemView) {
            root = itemView.findViewById(R.id.root);
            albumArt = itemView.findViewById(R.id.albumArt);
            trackName = itemView.findViewById(R.id.trackName);
            artistName = itemView.findViewById(R.id.artistName);
            commentIcon = itemView.findViewById(R.id.commentIcon);
        }
    }
}
