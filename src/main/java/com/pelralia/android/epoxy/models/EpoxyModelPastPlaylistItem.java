/*
 * Renders one track row of past playback. bind shows the track and artist names and subscribes to
 * whether this item is playing, which switches the row's colour and clickability. It also
 * subscribes to the album art stream, which fills the fading image. Both Disposables are kept so
 * unbind can dispose them and then release the image view. playlistItem and clickListenerPlay must
 * be set before bind.
 */
package com.pelralia.android.epoxy.models;

import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.text.PrecomputedTextCompat;

import com.airbnb.epoxy.EpoxyHolder;
import com.airbnb.epoxy.EpoxyModelWithHolder;
import com.pelralia.android.R;
import com.pelralia.android.customviews.FadingImageView;
import com.pelralia.android.model.feeditems.PastPlaybackItem;
import com.pelralia.android.util.toolkits.BasicToolkit;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public abstract class EpoxyModelPastPlaylistItem extends EpoxyModelWithHolder<EpoxyModelPastPlaylistItem.Holder> {

    PastPlaybackItem playlistItem;
    /**
     * The tap handler attached to the row root only while the item is not playing.
     */
    View.OnClickListener clickListenerPlay;
    private Disposable disposableAlbumArt, disposableIsPlaying;

    @Override
    public void bind(Holder holder) {

        holder.trackName.setTextFuture(PrecomputedTextCompat.getTextFuture(
                playlistItem.getTrackName(),
                holder.trackName.getTextMetricsParamsCompat(),
                null
        ));

        holder.artistName.setTextFuture(PrecomputedTextCompat.getTextFuture(
                playlistItem.getTrackArtistName(),
                holder.artistName.getTextMetricsParamsCompat(),
                null
        ));
        // The playing row shows its name in the primary colour. Any other value restores black
        // text and the play listener, so a row that stops playing becomes clickable again.
        disposableIsPlaying = playlistItem.getIsPlaying()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((isPlaying) -> {
                    // the item that is currently playing can't be clicked
                    if(isPlaying) {
                        holder.root.setOnClickListener(null);
                        holder.trackName.setTextColor(BasicToolkit.getColor(R.color.colorPrimaryFirst));
                    }
                    else {
                        holder.trackName.setTextColor(BasicToolkit.getColor(R.color.colorBlack));
                        holder.root.setOnClickListener(clickListenerPlay);
                    }
                });
        // Each emitted value is passed to setFadingRoundImage on the holder's image view.
        disposableAlbumArt = playlistItem.getAlbumArt()
                .observeOn(Schedulers.io())
                .subscribe((value) -> holder.albumArt.setFadingRoundImage(value));
    }

    @Override
    public void unbind(Holder holder) {
        super.unbind(holder);
        // Both Disposables are assigned only in bind, so this unbind expects bind to have run on
        // the model first.
        disposableAlbumArt.dispose();
        disposableIsPlaying.dispose();
        holder.albumArt.release(-1);
    }

    /**
     * Every instance of this model reports view type 0, so the recycler treats all of these rows
     * as one view type.
     */
    @Override
    protected int getViewType() {
        return 0;
    }

    /**
     * Caches the row's views; findViewById infers each field's type from its declaration, so the
     * layout's views must match these classes.
     */
    static class Holder extends EpoxyHolder {

        ConstraintLayout root;
        FadingImageView albumArt;
        AppCompatTextView trackName, artistName;

        @Override
        protected void bindView(View itemView) {
            // Looked up once per inflated view, so bind only uses the cached references.
            root = itemView.findViewById(R.id.root);
            albumArt = itemView.findViewById(R.id.albumArt);
            trackName = itemView.findViewById(R.id.trackName);
            artistName = itemView.findViewById(R.id.artistName);
        }

    }

}
