/*
 * Renders one row of a conversation list. bind fills the Holder's views from a Conversation and
 * colours them by read state. It also subscribes to four Conversation streams (live state, profile
 * image URL, famous flag, timestamp text), which keep updating the views as values arrive. Each
 * stream runs on the computation scheduler and is observed on the main thread, and its Disposable
 * is kept in a field so unbind can dispose it when the row is recycled. Holder looks up the views
 * once in bindView, which must run before bind, and conversation and clickListenerMessage must be
 * set on the model before binding.
 */
package com.pelralia.android.epoxy.models;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.text.PrecomputedTextCompat;

import com.airbnb.epoxy.EpoxyHolder;
import com.airbnb.epoxy.EpoxyModelWithHolder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.pelralia.android.R;
import com.pelralia.android.application.Playd;
import com.pelralia.android.model.Conversation;
import com.pelralia.android.util.toolkits.BasicToolkit;
import com.pelralia.android.util.toolkits.DisplayToolkit;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public abstract class EpoxyModelMessageOverview extends EpoxyModelWithHolder<EpoxyModelMessageOverview.Holder> {

    /**
     * Source of every value shown; it must be non-null when bind runs, since bind dereferences it
     * on its first statement.
     */
    Conversation conversation;
    View.OnClickListener clickListenerMessage;

    /**
     * Subscriptions opened by bind; each is null until the first bind and is only disposed, not
     * cleared, in unbind.
     */
    Disposable disposableLive;
    Disposable disposableProfileImage;
    Disposable disposableFamous;
    Disposable disposableLatestMessageTimestampAsText;

    @Override
    public void bind(Holder holder) {

        // Text is measured off the UI thread through a future built with the view's own metrics
        // params, so the result matches how the view lays it out; a null executor leaves the
        // thread choice to the library.
        holder.username.setTextFuture(PrecomputedTextCompat.getTextFuture(
                conversation.getForeignUsername(),
                holder.username.getTextMetricsParamsCompat(),
                null
        ));

        // Holds the preview line, not a username: when the last sender is the local user, the
        // preview is the R.string.you text plus ": " plus the message, e.g. a last message "hi"
        // becomes that text followed by ": hi"; otherwise the message is shown unchanged.
        String foreignUsername = Playd.myUsername().equals(conversation.getLastSender())
                ? BasicToolkit.getString(R.string.you) + ": " + conversation.getLastMessage()
                : conversation.getLastMessage();

        holder.messageContent.setTextFuture(PrecomputedTextCompat.getTextFuture(
                foreignUsername,
                holder.messageContent.getTextMetricsParamsCompat(),
                null
        ));

        // Both branches set all three properties, so a recycled holder keeps no colour or dot
        // visibility from the row it showed before.
        if(conversation.isRead()) {
            holder.username.setTextColor(BasicToolkit.getColor(R.color.colorTertiaryDark));
            holder.messageContent.setTextColor(BasicToolkit.getColor(R.color.colorMediumGrey));
            holder.readIndicator.setVisibility(View.GONE);
        } else {
            holder.username.setTextColor(BasicToolkit.getColor(R.color.colorDarkBlack));
            holder.messageContent.setTextColor(BasicToolkit.getColor(R.color.colorDarkBlack));
            holder.readIndicator.setVisibility(View.VISIBLE);
        }

        // A null listener here clears any click handler left on the root by a previous bind.
        holder.root.setOnClickListener(clickListenerMessage);

        // LIVE and LOOP both draw the coloured layer behind the profile image, but only LIVE shows
        // the live label; NOTHING hides the label and makes the background transparent. A value
        // not among these three cases changes nothing.
        disposableLive = conversation.getLive()
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((state) -> {
                    switch(state) {
                        case LIVE: {
                            holder.liveIndicator.setVisibility(View.VISIBLE);
                            holder.profileImage.setBackground(BasicToolkit.getDrawable(R.drawable.layerlist_colored_liveindicator));
                            break;
                        }
                        case LOOP: {
                            holder.liveIndicator.setVisibility(View.GONE);
                            holder.profileImage.setBackground(BasicToolkit.getDrawable(R.drawable.layerlist_colored_liveindicator));
                            break;
                        }
                        case NOTHING: {
                            holder.liveIndicator.setVisibility(View.GONE);
                            holder.profileImage.setBackgroundResource(android.R.color.transparent);
                            break;
                        }
                    }});

        // Each emitted URL is loaded into the profile image at a target size of 55dp converted to
        // pixels for the current screen density.
        disposableProfileImage = conversation.getProfileImage()
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((url) -> DisplayToolkit.loadImageUrl(
                        url,
                        DisplayToolkit.dpToPx(55.0F),
                        holder.profileImage,
                        null));

        // The badge follows the latest emitted flag, so a later false hides it again.
        disposableFamous = conversation.getFamous()
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((isFamous) -> holder.famousIndicator.setVisibility(isFamous ? View.VISIBLE : View.GONE));

        // Each emitted value replaces the time text and is precomputed the same way as the static
        // texts.
        disposableLatestMessageTimestampAsText = conversation.getLatestMessageTimestampAsText()
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((value) -> holder.messageTime.setTextFuture(PrecomputedTextCompat.getTextFuture(
                        value,
                        holder.messageTime.getTextMetricsParamsCompat(),
                        null
                )));
    }

    /**
     * Disposing stops callbacks from writing into a holder that may already be showing another
     * row; the null checks cover an unbind with no earlier bind.
     */
    @Override
    public void unbind(Holder holder) {
        super.unbind(holder);

        if(disposableLive != null) disposableLive.dispose();
        if(disposableProfileImage != null) disposableProfileImage.dispose();
        if(disposableFamous != null) disposableFamous.dispose();
        if(disposableLatestMessageTimestampAsText != null) disposableLatestMessageTimestampAsText.dispose();

    }

    /**
     * Caches the row's views so that bind and the stream callbacks reuse these references instead
     * of searching the view tree.
     */
    static class Holder extends EpoxyHolder {

        ConstraintLayout root;
        SimpleDraweeView profileImage;
        AppCompatTextView username;
        AppCompatTextView messageContent;
        AppCompatTextView messageTime;
        AppCompatImageView famousIndicator;
        AppCompatImageView readIndicator;
        TextView liveIndicator;

        @Override
        protected void bindView(View itemView) {
            // Each cast must match the view class used in the layout, or a ClassCastException is
            // thrown here.
            root = (ConstraintLayout) itemView.findViewById(R.id.root);
            profileImage = (SimpleDraweeView) itemView.findViewById(R.id.profileImage);
            username = (AppCompatTextView) itemView.findViewById(R.id.textview_username);
            messageContent = (AppCompatTextView) itemView.findViewById(R.id.textview_messageContent);
            messageTime = (AppCompatTextView) itemView.findViewById(R.id.textview_messageTime);
            famousIndicator = (AppCompatImageView) itemView.findViewById(R.id.famousIndicator);
            readIndicator = (AppCompatImageView) itemView.findViewById(R.id.readIndicator);
            liveIndicator = (TextView) itemView.findViewById(R.id.liveIndicator);
        }

    }

}
