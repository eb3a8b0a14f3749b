/*
 * Epoxy row model that shows one album art image. bind passes the image to the Holder's
 * FadingImageView, and unbind releases it. Every instance reports view type 0, so all of them
 * share a single view type.
 */
package com.pelralia.android.epoxy.models;

import android.view.View;

import androidx.annotation.NonNull;

import com.airbnb.epoxy.EpoxyHolder;
import com.airbnb.epoxy.EpoxyModelWithHolder;
import com.pelralia.android.R;
import com.pelralia.android.customviews.FadingImageView;
import com.pelralia.android.model.AlbumArt;

public abstract class EpoxyModelAlbumArt extends EpoxyModelWithHolder<EpoxyModelAlbumArt.Holder>
{
    AlbumArt image;

    @Override
    public void bind( Holder holder )
    {
        holder.albumArt.setFadingImage( image.getAlbumArt() );
    }

    @Override
    protected int getViewType()
    {
        return 0;
    }

    @Override
    public void unbind( @NonNull Holder holder )
    {
        super.unbind( holder );
        holder.albumArt.release( - 1 );
    }

    static class Holder extends EpoxyHolder
    {
        FadingImageView albumArt;

        @Override
        protected void bindView( View itemView )
        {
            albumArt = itemView.findViewById( R.id.albumArt );
            // Loading display is turned off once, when the holder's view is first found, so the
            // setting holds for every later bind of that view.
            albumArt.setLoadingEnabled( false );
        }
    }
}
