/*
 * Renders one chat message row that carries a link preview. The message text, sender header and
 * time are laid out off the main thread, the header colour depends on isDJ, and the preview
 * description and image arrive later from an observable. bind fills the views that the Holder
 * caches in bindView, subscribes to the metadata stream and keeps that subscription in a field.
 * unbind disposes it, so bind and unbind must stay paired for each view. Click handlers come in as
 * attributes and are attached to the header, the message text, the preview box and the whole row.
 */
package com.pelralia.android.epoxy.models;

import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.text.PrecomputedTextCompat;

import com.airbnb.epoxy.EpoxyAttribute;
import com.airbnb.epoxy.EpoxyHolder;
import com.airbnb.epoxy.EpoxyModelClass;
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

@EpoxyModelClass(layout = R.layout.cv_chat_group_foreign_spotify_link)
public abstract class EpoxyModelChatMessageGroupForeignSpotifyLink extends EpoxyModelWithHolder<EpoxyModelChatMessageGroupForeignSpotifyLink.Holder> {
    @EpoxyAttribute
    Message message;

    @EpoxyAttribute
    boolean isDJ;

    /**
     * Left out of the model's hash, so swapping in a new observable alone does not make Epoxy see
     * the model as changed; bind uses only its first emission.
     */
    @EpoxyAttribute(hash = false)
    Observable<LinkMetaData> linkMetaData;

    /**
     * Listeners are also left out of the hash, so a new lambda instance on each rebuild does not
     * force a rebind.
     */
    @EpoxyAttribute(hash = false)
    View.OnClickListener clickListenerUsername;

    @EpoxyAttribute(hash = false)
    View.OnClickListener clickListenerCopyMessage;

    @EpoxyAttribute(hash = false)
    View.OnClickListener clickListenerLink;

    @EpoxyAttribute(hash = false)
    View.OnClickListener clickListenerOutside;

    /**
     * Subscription from the latest bind, kept so unbind can stop a pending metadata load from
     * writing into a view that has been recycled for another message.
     */
    private Disposable disposableLinkMetaData;

    @Override
    public void bind(@NonNull Holder holder) {
        super.bind(holder);


        // Lets clickable spans inside the message span react to taps.
        holder.message.setMovementMethod(LinkMovementMethod.getInstance());

        // Text layout is computed on a background executor (null picks the default one), and the
        // view applies the result before it is measured.
        holder.message.setTextFuture(PrecomputedTextCompat.getTextFuture(message.getMessageSpan(), holder.message.getTextMetricsParamsCompat() , null));
        holder.messageHeader.setTextFuture(PrecomputedTextCompat.getTextFuture(message.getSender(), holder.messageHeader.getTextMetricsParamsCompat() , null));
        holder.timestamp.setTextFuture(PrecomputedTextCompat.getTextFuture(message.getReadableTime(), holder.timestamp.getTextMetricsParamsCompat() , null));

        // Both branches set a colour because a recycled view would otherwise keep the colour of
        // the last sender it showed.
        if(isDJ) {
            holder.messageHeader.setTextColor(BasicToolkit.getColor(R.color.colorPrimaryFirst));
        } else {
            holder.messageHeader.setTextColor(BasicToolkit.getColor(R.color.colorBlack));
        }

        // Only a long press is handled here, and it forwards the touched view to the copy
        // listener; short presses do nothing.
        holder.message.setOnTouchListener(new AccurateLongClickListener(500, true) {
            @Override
            public void onLongClick(View view) {
                clickListenerCopyMessage.onClick(view);
            }

            @Override
            public void onShortClick(View view) {

            }
        });

        holder.messageHeader.setOnClickListener(clickListenerUsername);
        holder.timestamp.setTextFuture(PrecomputedTextCompat.getTextFuture(message.getReadableTime(), holder.timestamp.getTextMetricsParamsCompat() , null));


        // Fresco rotates this drawable once every 400 ms and shows it centred while the preview
        // image loads.
        holder.linkImage.getHierarchy().setProgressBarImage(new AutoRotateDrawable(BasicToolkit.getDrawable(R.drawable.circleprogressbar), 400), ScalingUtils.ScaleType.CENTER);

        // Clearing first stops a recycled row from showing the previous message's description and
        // image until the new metadata arrives.
        holder.linkDescription.setText(null);
        holder.linkImage.setImageURI((String) null);
        // take(1) ends the stream after one value. The work runs on the io scheduler, and the
        // views are updated only on the main thread.
        disposableLinkMetaData = linkMetaData.take(1)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        data -> {
                            holder.linkDescription.setText(data.getDescription());
                            DisplayToolkit.loadImageUrl(data.getImageUrl(), 250, holder.linkImage, null);
                        }
                );

        holder.linkRoot.setOnClickListener(clickListenerLink);

        holder.root.setOnClickListener(clickListenerOutside);
    }

    @Override
    public void unbind(@NonNull Holder holder) {
        super.unbind(holder);

        // Null when unbind runs before any bind has stored a subscription.
        if(disposableLinkMetaData != null) {
            disposableLinkMetaData.dispose();
        }
    }

    public static class Holder extends EpoxyHolder {
        AppCompatTextView messageHeader;
        AppCompatTextView message;
        AppCompatTextView timestamp;
        TextView linkDescription;
        SimpleDraweeView linkImage;
        ConstraintLayout linkRoot;
        ConstraintLayout root;

        @Override
        protected void bindView(@NonNull View itemView) {
            messageHeader = itemView.findViewById(R.id.messageHeader);
            message = itemView.findViewById(R.id.message);
            timestamp = itemView.findViewById(R.id.messageTimestamp);
            linkDescription = itemView.findViewById(R.id.description);
            linkImage = itemView.findViewById(R.id.linkImage);
            linkRoot = itemView.findViewById(R.id.linkRoot);
            root = itemView.findViewById(R.id.root);
        }
    }
}
