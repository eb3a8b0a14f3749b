/*
 * Binds a message from another user into a row with two text views: the message text goes into one
 * and its readable time into the other. Whether the message has a span decides the path. Plain
 * text gets a touch listener where a short tap calls clickListenerOutside and a long press calls
 * clickListenerCopyMessage. Spanned text gets link handling and only the long press. The three
 * fields must be set before bind runs.
 */
package com.pelralia.android.epoxy.models;

import android.text.method.LinkMovementMethod;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.text.PrecomputedTextCompat;

import com.airbnb.epoxy.EpoxyHolder;
import com.airbnb.epoxy.EpoxyModelWithHolder;
import com.pelralia.android.R;
import com.pelralia.android.model.Message;
import com.pelralia.android.util.AccurateLongClickListener;

public abstract class EpoxyModelChatMessagePrivateForeign extends EpoxyModelWithHolder<EpoxyModelChatMessagePrivateForeign.Holder> {
    Message message;
    View.OnClickListener clickListenerCopyMessage;
    View.OnClickListener clickListenerOutside;

    @Override
    public void bind(Holder holder) {
        super.bind(holder);
        // For example, a message whose getMessageSpan returns null takes this branch, and one with
        // a span takes the else branch.
        if (message.getMessageSpan() == null) {
            // Text layout is precomputed on a background executor, and setTextFuture waits for the
            // result when the view is measured, so long messages do not stall scrolling.
            holder.message.setTextFuture(PrecomputedTextCompat.getTextFuture(message.getMessage(),
                    holder.message.getTextMetricsParamsCompat(), null));
            holder.message.setOnTouchListener(new AccurateLongClickListener(500) {
                @Override
                public void onShortClick(View v) {
                    clickListenerOutside.onClick(v);
                }

                @Override
                public void onLongClick(View v) {
                    clickListenerCopyMessage.onClick(v);
                }
            });
        } else {
            // Links in the span need the movement method to be clickable
            holder.message.setMovementMethod(LinkMovementMethod.getInstance());
            holder.message.setTextFuture(PrecomputedTextCompat.getTextFuture(message.getMessageSpan(),
                    holder.message.getTextMetricsParamsCompat(), null));
            holder.message.setOnTouchListener(new AccurateLongClickListener(500, true) {
                // A short tap does nothing here, so a tap on a link is left to the movement method
                // set above.
                @Override
                public void onShortClick(View v) {
                }

                @Override
                public void onLongClick(View v) {
                    clickListenerCopyMessage.onClick(v);
                }
            });
        }
        // Both branches end here, so the timestamp is set whatever kind of text the message has.
        holder.timestamp.setTextFuture(PrecomputedTextCompat.getTextFuture(message.getReadableTime(),
                holder.timestamp.getTextMetricsParamsCompat(), null));
    }

    /**
     * Holds the two text views, looked up once per item view in bindView.
     */
    public static class Holder extends EpoxyHolder {
        AppCompatTextView message;
        AppCompatTextView timestamp;

        @Override
        protected void bindView(View itemView) {
            message = itemView.findViewById(R.id.message);
            timestamp = itemView.findViewById(R.id.messageTimestamp);
        }
    }
}
