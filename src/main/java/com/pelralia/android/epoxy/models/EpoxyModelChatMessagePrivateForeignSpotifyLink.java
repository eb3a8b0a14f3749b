/*
 * Binds another user's message that carries a link with a preview card: the spanned message text,
 * a timestamp, and a card whose description and image come from the linkMetaData observable. bind
 * clears the card, subscribes to the first metadata item on an IO thread and fills the card on the
 * main thread; unbind disposes that subscription. The message needs a span, and all four
 * non-private fields must be set before bind.
 */
package com.pelralia.android.epoxy.models;

import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.text.PrecomputedTextCompat;

import com.airbnb.epoxy.EpoxyHolder;
import com.airbnb.epoxy.EpoxyModelWithHolder;
import com.facebook.drawee.drawable.AutoRotateDrawable;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.pelralia.android.R;
import com.pelralia.android.model.LinkMetaData;
import com.pelralia.android.model.Message;
import com.pelralia.android.util.AccurateLongClickListener;
import com.pelralia.android.util.toolkits.BasicToolkit;
import com.pelralia.android.util.toolkits.DisplayToolkit;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public abstract class EpoxyModelChatMessagePrivateForeignSpotifyLink extends EpoxyModelWithHolder<EpoxyModelChatMessagePrivateForeignSpotifyLink.Holder> {
    Message message;
    View.OnClickListener clickListenerCopyMessage;
    View.OnClickListener clickListenerLink;
    /**
     * Source of the preview; only its first item is used on each bind.
     */
    Observable<LinkMetaData> linkMetaData;
    /**
     * The subscription from the latest bind, kept so unbind can cancel it.
     */
    private Disposable disposableLinkMetaData;

    @Override
    public void bind(Holder holder) {
        super.bind(holder);
        // Links inside the span need the movement method to respond to taps.
        holder.message.setMovementMethod(LinkMovementMethod.getInstance());
        holder.message.setTextFuture(PrecomputedTextCompat.getTextFuture(message.getMessageSpan(),
                holder.message.getTextMetricsParamsCompat(), null));
        holder.timestamp.setTextFuture(PrecomputedTextCompat.getTextFuture(message.getReadableTime(),
                holder.timestamp.getTextMetricsParamsCompat(), null));
        // A short tap does nothing, so link taps reach the movement method; a long press calls
        // clickListenerCopyMessage.
        holder.message.setOnTouchListener(new AccurateLongClickListener(500, true) {
            @Override
            public void onShortClick(View v) {
            }

            @Override
            public void onLongClick(View v) {
                clickListenerCopyMessage.onClick(v);
            }
        });

        holder.timestamp.setTextFuture(PrecomputedTextCompat.getTextFuture(message.getReadableTime(),
                holder.timestamp.getTextMetricsParamsCompat(), null));
        // Shows a rotating progress drawable in the image view while the preview image loads.
        holder.linkImage.getHierarchy().setProgressBarImage(new AutoRotateDrawable(BasicToolkit.getDrawable(R.drawable.circleprogressbar), 400), ScalingUtils.ScaleType.CENTER);
        // A recycled holder may still show the previous row's preview, so the description and
        // image are cleared before the new data arrives.
        holder.linkDescription.setText(null);
        holder.linkImage.setImageURI((String) null);
        // Load the link preview once in the background and show it on the main thread
        disposableLinkMetaData = linkMetaData.take(1).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(data -> {
                    // This runs on the main thread because of observeOn, so touching the views
                    // here is allowed.
                    holder.linkDescription.setText(data.getDescription());
                    DisplayToolkit.loadImageUrl(data.getImageUrl(), 250, holder.linkImage, null);
                });
        // A tap anywhere on the card goes to clickListenerLink.
        holder.linkRoot.setOnClickListener(clickListenerLink);
    }

    @Override
    public void unbind(Holder holder) {
        super.unbind(holder);
        // Disposing stops a pending preview from writing into a holder that Epoxy has handed to
        // another row.
        if (disposableLinkMetaData != null)
            disposableLinkMetaData.dispose();
    }

    /**
     * Views of the row, looked up once per item view in bindView.
     */
    public static class Holder extends EpoxyHolder {
        AppCompatTextView message;
        AppCompatTextView timestamp;
        TextView linkDescription;
        SimpleDraweeView linkImage;
        ConstraintLayout linkRoot;

        @Override
        protected void bindView(View itemView) {
            message = itemView.findViewById(R.id.message);
            timestamp = itemView.findViewById(R.id.messageTimestamp);
            linkDescription = itemView.findViewById(R.id.description);
            linkImage = itemView.findViewById(R.id.linkImage);
            linkRoot = itemView.findViewById(R.id.linkRoot);
        }
    }
}
