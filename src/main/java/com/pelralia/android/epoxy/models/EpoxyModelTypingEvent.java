/*
 * Shows a chat row saying that one user is typing. bind inserts the username into the x_is_typing
 * string resource with String.format and starts a background text layout for the result. The
 * Holder caches the row's text view, so each bind only replaces the text.
 */
package com.pelralia.android.epoxy.models;

import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.text.PrecomputedTextCompat;

import com.airbnb.epoxy.EpoxyHolder;
import com.airbnb.epoxy.EpoxyModelWithHolder;
import com.pelralia.android.R;
import com.pelralia.android.util.toolkits.BasicToolkit;

/**
 * Chat row that tells that a user is typing.
 */
public abstract class EpoxyModelTypingEvent extends EpoxyModelWithHolder<EpoxyModelTypingEvent.Holder> {
    String username;

    @Override
    public void bind(Holder holder) {
        super.bind(holder);

        holder.text.setTextFuture(PrecomputedTextCompat.getTextFuture(
                String.format(BasicToolkit.getString(R.string.x_is_typing), username),
                holder.text.getTextMetricsParamsCompat(), null));
    }

    static class Holder extends EpoxyHolder {
        AppCompatTextView text;

        @Override
        protected void bindView(View itemView) {
            // The layout must provide a text view with id text, and bind writes to that same
            // reference each time the row is reused.
            text = itemView.findViewById(R.id.text);
        }
    }
}
