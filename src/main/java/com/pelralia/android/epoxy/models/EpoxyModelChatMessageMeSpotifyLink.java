/*
 * Shows one of the user's own chat messages that carries a link preview, inside an Epoxy-driven
 * list. The bind method sets the message text and the timestamp, routes long presses to the copy
 * listener and clears the old preview. It then subscribes to the link metadata stream and fills
 * the description and image on the main thread when the first value arrives. The unbind method
 * disposes that subscription so a late result cannot land in a recycled row. The fields are filled
 * through the model's fluent setters before binding, and the Holder caches the row's views.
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

public abstract class EpoxyModelChatMessageMeSpotifyLink extends EpoxyModelWithHolder<EpoxyModelChatMessageMeSpotifyLink.Holder> {

    /**
     * The message and linkMetaData fields are read during bind, so both must be set before the
     * model is bound.
     */
    Message message;
    Observable<LinkMetaData> linkMetaData;

    View.OnClickListener clickListenerLink;
    View.OnClickListener clickListenerCopyMessage;
    View.OnClickListener clickListenerOutside;

    /**
     * Holds the subscription from the most recent bind so that unbind can cancel it.
     */
    private Disposable disposableLinkMetaData;

    @Override
    public void bind(Holder holder) {
        super.bind(holder);
        // LinkMovementMethod makes link spans in the message clickable.
        holder.message.setMovementMethod(LinkMovementMethod.getInstance());
        // PrecomputedTextCompat works out the text layout through a future, which keeps that work
        // off the bind call.
        holder.message.setTextFuture(PrecomputedTextCompat.getTextFuture(message.getMessageSpan(), holder.message.getTextMetricsParamsCompat(), null));
        // The anonymous listener reacts only to long presses, and those invoke the copy listener,
        // so short taps on the text do nothing here.
        holder.message.setOnTouchListener(new AccurateLongClickListener(500, true) {
            @Override
            public void onShortClick(View v) {}

            @Override
            public void onLongClick(View v) {
                clickListenerCopyMessage.onClick(v);
            }
        });

        holder.timestamp.setTextFuture(PrecomputedTextCompat.getTextFuture(message.getReadableTime(), holder.timestamp.getTextMetricsParamsCompat(), null));

        final AutoRotateDrawable autoRotateDrawable =
                new AutoRotateDrawable(BasicToolkit.getDrawable(R.drawable.circleprogressbar), 400);
        holder.linkImage.getHierarchy().setProgressBarImage(autoRotateDrawable, ScalingUtils.ScaleType.CENTER);

        // Clearing the description and image first stops a recycled row from showing the previous
        // message's preview while the new metadata loads.
        holder.linkDescription.setText(null);
        holder.linkImage.setImageURI((String) null);
        // The take(1) call uses only the first metadata value and then completes. The work runs on
        // the io scheduler and the views are updated on the main thread.
        disposableLinkMetaData = linkMetaData.take(1)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(it -> {
                    holder.linkDescription.setText(it.getDescription());
                    DisplayToolkit.loadImageUrl(it.getImageUrl(), 250, holder.linkImage, null);
                });

        holder.linkRoot.setOnClickListener(clickListenerLink);

        holder.root.setOnClickListener(clickListenerOutside);
    }

    @Override
    public void unbind(Holder holder) {
        super.unbind(holder);
        if (disposableLinkMetaData != null)
            disposableLinkMetaData.dispose();
    }

    /**
     * Looks up the row's views once per inflated view, and bind reuses those references.
     */
    public static class Holder extends EpoxyHolder {

        AppCompatTextView message;
        AppCompatTextView timestamp;
        TextView linkDescription;
        SimpleDraweeView linkImage;
        ConstraintLayout linkRoot;
        ConstraintLayout container;
        ConstraintLayout root;

        @Override
        protected void bindView(View itemView) {
            message = itemView.findViewById(R.id.message);
            timestamp = itemView.findViewById(R.id.messageTimestamp);
            linkDescription = itemView.findViewById(R.id.description);
            linkImage = itemView.findViewById(R.id.linkImage);
            linkRoot = itemView.findViewById(R.id.linkRoot);
            container = itemView.findViewById(R.id.container);
            root = itemView.findViewById(R.id.root);
        }
    }
}
