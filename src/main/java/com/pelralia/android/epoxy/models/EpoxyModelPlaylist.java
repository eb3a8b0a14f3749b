/*
 * Epoxy model that shows one SpotifyPlaylist as a row with its name, owner name and image, and
 * forwards taps on the row's root to clickListener. Holder.bindView looks up the four views first,
 * and bind then fills them from spotifyPlaylist. spotifyPlaylist must be set before binding,
 * because bind reads it without a null check.
 */
package com.pelralia.android.epoxy.models;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.text.PrecomputedTextCompat;

import com.airbnb.epoxy.EpoxyAttribute;
import com.airbnb.epoxy.EpoxyHolder;
import com.airbnb.epoxy.EpoxyModelWithHolder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.pelralia.android.R;
import com.pelralia.android.spotify.model.SpotifyPlaylist;
import com.pelralia.android.util.toolkits.DisplayToolkit;

public abstract class EpoxyModelPlaylist extends EpoxyModelWithHolder<EpoxyModelPlaylist.Holder> {

    @EpoxyAttribute
    SpotifyPlaylist spotifyPlaylist;

    @EpoxyAttribute
    View.OnClickListener clickListener;

    @Override
    public void bind(@NonNull Holder holder) {

        // Text layout is precomputed as a future using the view's own metrics parameters, and the
        // text view applies the result when it lays out; the null argument supplies no executor.
        holder.playlistName.setTextFuture(
                PrecomputedTextCompat.getTextFuture(
                        spotifyPlaylist.getName(),
                        holder.playlistName.getTextMetricsParamsCompat(),
                        null));

        holder.playlistSubtext.setTextFuture(
                PrecomputedTextCompat.getTextFuture(
                        spotifyPlaylist.getOwnerName(),
                        holder.playlistSubtext.getTextMetricsParamsCompat(),
                        null));

        DisplayToolkit.loadImageUrl(
                spotifyPlaylist.getPlaylistImageUrl(),
                250,
                holder.playlistImage,
                null);

        // The listener is set on every bind so a reused holder never keeps the previous playlist's
        // listener, and a null listener clears it.
        holder.root.setOnClickListener(clickListener);
    }

    public static class Holder extends EpoxyHolder {

        ConstraintLayout root;
        SimpleDraweeView playlistImage;
        AppCompatTextView playlistName;
        AppCompatTextView playlistSubtext;

        @Override
        protected void bindView(@NonNull View itemView) {
            root = itemView.findViewById(R.id.root);
            playlistImage = itemView.findViewById(R.id.playlistImage);
            playlistName = itemView.findViewById(R.id.playlistName);
            playlistSubtext = itemView.findViewById(R.id.playlistSubtext);
        }
    }
}
