/*
 * Epoxy row model for a new-follower activity entry. bind first wires the two click listeners. It
 * then subscribes to four streams from the bound ActivityNewFollower: text, live state, profile
 * image and followed flag. Each stream is subscribed on the computation scheduler and observed on
 * the main thread, where it updates the Holder's views. The four Disposable fields tie those
 * subscriptions to the current bind, and unbind disposes each one that is set, so emissions stop
 * reaching the views after unbind.
 */
package com.pelralia.android.epoxy.models;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.text.PrecomputedTextCompat;

import com.airbnb.epoxy.EpoxyHolder;
import com.airbnb.epoxy.EpoxyModelWithHolder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.pelralia.android.R;
import com.pelralia.android.customviews.util.SingleOnClickListener;
import com.pelralia.android.model.ActivityNewFollower;
import com.pelralia.android.util.toolkits.BasicToolkit;
import com.pelralia.android.util.toolkits.DisplayToolkit;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public abstract class EpoxyModelActivityFollowingEvent extends EpoxyModelWithHolder<EpoxyModelActivityFollowingEvent.Holder>
{
    /**
     * This is the source of every stream subscribed in bind, and bind reads it without a check, so
     * it must be set before the model is bound.
     */
    ActivityNewFollower activityNewFollower;
    @Nullable
    View.OnClickListener clickListenerProfile;
    @Nullable
    View.OnClickListener clickListenerSubscribe;

    /**
     * These hold the subscriptions of the latest bind. bind overwrites them, and unbind disposes
     * them.
     */
    Disposable disposableText;
    Disposable disposableLive;
    Disposable disposableProfileImage;
    Disposable disposableFollowed;

    @Override
    public void bind( final Holder holder )
    {
        DisplayToolkit.setPushClickListener( holder.button_action, new SingleOnClickListener()
        {
            @Override
            public void onSingleClick( View v )
            {
                // Disabling the button immediately blocks a second subscribe tap until the
                // followed stream reports the new state. That stream's handler is what later
                // re-enables the button or keeps it disabled.
                holder.button_action.setEnabled( false );
                clickListenerSubscribe.onClick( v );
            }
        } );
        // A null profile listener here also clears any listener left on a recycled root view.
        holder.root.setOnClickListener( this.clickListenerProfile );

        // The spanned text is laid out through a PrecomputedTextCompat future built with the
        // view's own text metrics params, so measuring is not done during the bind pass.
        disposableText = activityNewFollower.getText()
                                            .subscribeOn( Schedulers.computation() )
                                            .observeOn( AndroidSchedulers.mainThread() )
                                            .subscribe( spanned -> holder.followingEventText.setTextFuture( PrecomputedTextCompat.getTextFuture( spanned, holder.followingEventText.getTextMetricsParamsCompat(), null ) ) );
        disposableLive = activityNewFollower.getLive()
                                            .subscribeOn( Schedulers.computation() )
                                            .observeOn( AndroidSchedulers.mainThread() )
                                            .subscribe( liveState -> {
                                                // Live state controls two things separately: the
                                                // visibility of the indicator label and the colored
                                                // ring drawn as the profile image background.
                                                switch (liveState)
                                                {
                                                    // LIVE shows both the label and the colored ring.
                                                    case LIVE:
                                                        holder.liveIndicator.setVisibility( View.VISIBLE );
                                                        holder.profileImage.setBackground( BasicToolkit.getDrawable( R.drawable.layerlist_colored_liveindicator ) );
                                                        break;
                                                    // NOTHING hides the label and resets the background
                                                    // to transparent, so a ring from a previous binding
                                                    // of this view does not remain.
                                                    case NOTHING:
                                                        holder.liveIndicator.setVisibility( View.GONE );
                                                        holder.profileImage.setBackgroundResource( android.R.color.transparent );
                                                        break;
                                                    // LOOP keeps the colored ring but hides the live
                                                    // label.
                                                    case LOOP:
                                                        holder.liveIndicator.setVisibility( View.GONE );
                                                        holder.profileImage.setBackground( BasicToolkit.getDrawable( R.drawable.layerlist_colored_liveindicator ) );
                                                        break;
                                                }
                                            } );
        // The target size passed to loadImageUrl is 55dp converted to pixels for the current
        // display density.
        disposableProfileImage = activityNewFollower.getProfileImage()
                                                    .subscribeOn( Schedulers.computation() )
                                                    .observeOn( AndroidSchedulers.mainThread() )
                                                    .subscribe( s -> DisplayToolkit.loadImageUrl( s, DisplayToolkit.dpToPx( 55f ), holder.profileImage, null ) );
        disposableFollowed = activityNewFollower.getFollowed()
                                                .subscribeOn( Schedulers.computation() )
                                                .observeOn( AndroidSchedulers.mainThread() )
                                                .subscribe( isFollowing -> {
                                                    // The button is enabled only while the user is not
                                                    // following, and its label switches between the
                                                    // subscribed and subscribe strings. For example, an
                                                    // emission of false after a click re-enables the
                                                    // button that the click handler disabled.
                                                    holder.button_action.setEnabled( !isFollowing );
                                                    holder.button_action.setTextFuture( PrecomputedTextCompat.getTextFuture( BasicToolkit.getString( isFollowing ? R.string.subscribed : R.string.subscribe ), holder.button_action.getTextMetricsParamsCompat(), null ) );
                                                } );
    }

    @Override
    public void unbind( @NonNull Holder holder )
    {
        super.unbind( holder );
        // The fields stay null until bind assigns them, so each one is checked before it is
        // disposed.
        if (disposableText != null)
            disposableText.dispose();
        if (disposableLive != null)
            disposableLive.dispose();
        if (disposableProfileImage != null)
            disposableProfileImage.dispose();
        if (disposableFollowed != null)
            disposableFollowed.dispose();
    }

    /**
     * Caches the row's child views. bindView runs when the item view is created, so later binds
     * reuse these references without calling findViewById again.
     */
    public static class Holder extends EpoxyHolder
    {
        ConstraintLayout root;
        SimpleDraweeView profileImage;
        AppCompatTextView button_action;
        AppCompatTextView followingEventText;
        TextView liveIndicator;

        @Override
        protected void bindView( View itemView )
        {
            root = itemView.findViewById( R.id.root );
            profileImage = itemView.findViewById( R.id.profileImage );
            button_action = itemView.findViewById( R.id.textViewButton_action );
            followingEventText = itemView.findViewById( R.id.followingEventText );
            liveIndicator = itemView.findViewById( R.id.liveIndicator );
        }
    }
}
