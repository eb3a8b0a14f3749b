/*
 * Binds a chat message shown as the current user's into a holder that finds its views by id. bind
 * takes one of two paths depending on whether the message has a span. Plain text gets a touch
 * listener that sends long presses to the copy listener and short presses to the outside listener.
 * Spanned text gets link navigation, and long presses still copy while short presses are left
 * alone. In both paths the timestamp and a click on the root view are wired the same way.
 */
package com.pelralia.android.epoxy.models;

import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.text.PrecomputedTextCompat;

import com.airbnb.epoxy.EpoxyHolder;
import com.airbnb.epoxy.EpoxyModelWithHolder;
import com.pelralia.android.R;
import com.pelralia.android.model.Message;
import com.pelralia.android.util.AccurateLongClickListener;

public abstract class EpoxyModelChatMessageMe extends EpoxyModelWithHolder<EpoxyModelChatMessageMe.Holder> {
    /**
     * Package-visible fields, assigned by a subclass in this package before bind runs.
     */
    Message message;
    View.OnClickListener clickListenerOutside;
    View.OnClickListener clickListenerCopyMessage;

    @Override
    public void bind(EpoxyModelChatMessageMe.Holder holder) {
        super.bind(holder);
        // A null span means plain text, so the whole bubble can react to short taps.
        if (message.getMessageSpan() == null) {
            // With a null executor, PrecomputedTextCompat measures the text on its default
            // background executor, and the view applies it when it needs the layout.
            holder.message.setTextFuture(PrecomputedTextCompat.getTextFuture(message.getMessage(), holder.message.getTextMetricsParamsCompat(), null));
            // 500 ms is the press length that separates a long press (copy) from a short one
            // (outside click).
            holder.message.setOnTouchListener(new AccurateLongClickListener(500L) {
                @Override
                public void onLongClick(View view) {
                    clickListenerCopyMessage.onClick(view);
                }

                @Override
                public void onShortClick(View view) {
                    clickListenerOutside.onClick(view);
                }
            });
        } else {
            // LinkMovementMethod lets taps reach clickable spans in the text.
            holder.message.setMovementMethod(LinkMovementMethod.getInstance());
            holder.message.setTextFuture(PrecomputedTextCompat.getTextFuture(message.getMessageSpan(), holder.message.getTextMetricsParamsCompat(), null));
            holder.message.setOnTouchListener(new AccurateLongClickListener(500L, true) {
                @Override
                public void onLongClick(View view) {
                    clickListenerCopyMessage.onClick(view);
                }

                // Left empty so short taps on spanned text do not also fire the outside listener.
                @Override
                public void onShortClick(View view) { }
            });
        }
        // Taps on the row outside the text go to the same outside listener.
        holder.root.setOnClickListener(clickListenerOutside);
        holder.timestamp.setTextFuture(PrecomputedTextCompat.getTextFuture(message.getReadableTime(), holder.timestamp.getTextMetricsParamsCompat(), null));
    }

    /**
     * Holds the views looked up once per item view, so bind does not search for them again.
     */
    public static class Holder extends EpoxyHolder {
        AppCompatTextView message;
        AppCompatTextView timestamp;
        LinearLayout container;
        ConstraintLayout root;

        @Override
        protected void bindView(View itemView) {
            // Each cast assumes the layout uses these view types under these ids.
            message = (AppCompatTextView) itemView.findViewById(R.id.message);
            timestamp = (AppCompatTextView) itemView.findViewById(R.id.messageTimestamp);
            container = (LinearLayout) itemView.findViewById(R.id.container);
            root = (ConstraintLayout) itemView.findViewById(R.id.root);
        }
    }
}
