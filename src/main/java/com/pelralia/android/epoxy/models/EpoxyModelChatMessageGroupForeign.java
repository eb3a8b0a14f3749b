/*
 * Binds a chat message from another sender into a row with a header, a body and a timestamp, each
 * set through precomputed text futures built from that view's own text metrics. The body handles
 * touches in one of two ways, depending on whether the message carries a span. Plain text routes
 * long presses to the copy listener and short taps to the outside listener, while a spanned body
 * enables link taps and routes only long presses. Holder looks up the four views once per item
 * view, and bind reads message, isDJ and the three click listeners, which must be set before
 * binding.
 */
package com.pelralia.android.epoxy.models;

import android.text.method.LinkMovementMethod;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.text.PrecomputedTextCompat;

import com.airbnb.epoxy.EpoxyHolder;
import com.airbnb.epoxy.EpoxyModelWithHolder;
import com.pelralia.android.R;
import com.pelralia.android.model.Message;
import com.pelralia.android.util.AccurateLongClickListener;
import com.pelralia.android.util.toolkits.BasicToolkit;

public abstract class EpoxyModelChatMessageGroupForeign extends EpoxyModelWithHolder<EpoxyModelChatMessageGroupForeign.Holder> {
    
    Message message;
    
    /**
     * Chooses the header color in bind: the primary color when true, black otherwise.
     */
    boolean isDJ;
    
    View.OnClickListener clickListenerUsername;
    
    View.OnClickListener clickListenerCopyMessage;
    
    View.OnClickListener clickListenerOutside;
    
    @Override
    public void bind(Holder holder) {
        super.bind(holder);
        
        // A null span means plain text; message itself must be non-null here, since it is read
        // without a check.
        if (message.getMessageSpan() == null) {
            // The null executor lets PrecomputedTextCompat use its default executor, and the
            // metrics params come from the target view so that the precomputed layout matches its
            // styling.
            holder.message.setTextFuture(PrecomputedTextCompat.getTextFuture(
                    message.getMessage(),
                    holder.message.getTextMetricsParamsCompat(),
                    null
            ));
    
            holder.message.setOnTouchListener(new AccurateLongClickListener(500) {
                @Override
                public void onLongClick(View v) {
                    clickListenerCopyMessage.onClick(v);
                }
        
                @Override
                public void onShortClick(View v) {
                    clickListenerOutside.onClick(v);
                }
            });
        } else {
            // Clickable spans in the message span respond to taps only when this movement method
            // is installed.
            holder.message.setMovementMethod(LinkMovementMethod.getInstance());
            holder.message.setTextFuture(PrecomputedTextCompat.getTextFuture(
                    message.getMessageSpan(),
                    holder.message.getTextMetricsParamsCompat(),
                    null
            ));
    
            // Short taps are left to the link movement method
            holder.message.setOnTouchListener(new AccurateLongClickListener(500, true) {
                @Override
                public void onLongClick(View v) {
                    clickListenerCopyMessage.onClick(v);
                }
        
                @Override
                public void onShortClick(View v) {
            
                }
            });
        }
    
        holder.messageHeader.setTextFuture(PrecomputedTextCompat.getTextFuture(
                message.getSender(),
                holder.messageHeader.getTextMetricsParamsCompat(),
                null
        ));
    
        holder.timestamp.setTextFuture(PrecomputedTextCompat.getTextFuture(
                message.getReadableTime(),
                holder.timestamp.getTextMetricsParamsCompat(),
                null
        ));
    
        if (isDJ) {
            holder.messageHeader.setTextColor(BasicToolkit.getColor(R.color.colorPrimaryFirst));
        } else {
            holder.messageHeader.setTextColor(BasicToolkit.getColor(R.color.colorBlack));
        }
    
        holder.messageHeader.setOnClickListener(clickListenerUsername);
    
        // Taps on the row outside the body go to the same listener as short taps on a plain-text
        // body.
        holder.root.setOnClickListener(clickListenerOutside);
    }
    
    /**
     * Caches the view lookups done in bindView so that bind does not repeat findViewById; an ID
     * missing from the row layout leaves its field null.
     */
    public static class Holder extends EpoxyHolder {
    
        AppCompatTextView messageHeader;
        AppCompatTextView message;
        AppCompatTextView timestamp;
        ConstraintLayout root;
    
        @Override
        protected void bindView(View itemView) {
            messageHeader   = itemView.findViewById(R.id.messageHeader);
            message         = itemView.findViewById(R.id.message);
            timestamp       = itemView.findViewById(R.id.messageTimestamp);
            root            = itemView.findViewById(R.id.root);
        }
    }
}
