/*
 * Renders one featured playlist card from a FeaturedPlaylistWidget. The nested holder looks its
 * views up once for each inflated view. bind fills in the name and a formatted "by" line with the
 * owner's username, loads the cover image, and attaches the click listener to the root view. The
 * fields are package-private, so the subclass EpoxyModelFeedWidgetFeaturedPlaylists_ in the same
 * package can set, compare and reset them.
 */
package com.pelralia.android.epoxy.models;

import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.text.PrecomputedTextCompat;

import com.airbnb.epoxy.EpoxyHolder;
import com.airbnb.epoxy.EpoxyModelWithHolder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.pelralia.android.R;
import com.pelralia.android.model.feeditems.FeaturedPlaylistWidget;
import com.pelralia.android.util.toolkits.BasicToolkit;
import com.pelralia.android.util.toolkits.DisplayToolkit;

/**
 * Card of the featured playlists carousel: cover, name and owner. featuredPlaylistItem must be set
 * before bind.
 */
public abstract class EpoxyModelFeedWidgetFeaturedPlaylists extends EpoxyModelWithHolder<EpoxyModelFeedWidgetFeaturedPlaylists.Holder> {
    FeaturedPlaylistWidget featuredPlaylistItem;
    View.OnClickListener clickListener;

    @Override
    public void bind(Holder holder) {
        super.bind(holder);

        // The text is measured off the UI thread with the view's own metrics params, so the
        // precomputed layout matches how the view draws. A null executor leaves the choice of
        // thread to the library.
        holder.playlistName.setTextFuture(PrecomputedTextCompat.getTextFuture(featuredPlaylistItem.getName(),
                holder.playlistName.getTextMetricsParamsCompat(), null));
        holder.playlistSubtext.setTextFuture(PrecomputedTextCompat.getTextFuture(
                String.format(BasicToolkit.getString(R.string.playlist_by_x), featuredPlaylistItem.getUsername()),
                holder.playlistSubtext.getTextMetricsParamsCompat(), null));

        DisplayToolkit.loadImageUrl(featuredPlaylistItem.getCoverUrl(), 250, holder.playlistImage, null);

        DisplayToolkit.setPushClickListener(holder.root, clickListener);
    }

    static class Holder extends EpoxyHolder {
        View root;
        SimpleDraweeView playlistImage;
        AppCompatTextView playlistName;
        AppCompatTextView playlistSubtext;

        @Override
        protected void bindView(View itemView) {
            root = itemView.findViewById(R.id.root);
            playlistImage = itemView.findViewById(R.id.playlistImage);
            playlistName = itemView.findViewById(R.id.playlistName);
            playlistSubtext = itemView.findViewById(R.id.playlistSubtext);
        }
    }
}
