/*
 * Renders another user's profile header. It wires the subscribe and message buttons and, on each
 * bind, subscribes to four streams of the profile: display name, account-category subtext, bio and
 * following state. Each emission is handled on the Android main thread and updates its view,
 * hiding it when there is nothing to show. Text is laid out off the UI thread through
 * PrecomputedTextCompat futures. The four subscriptions are kept in fields and disposed in unbind,
 * so every bind must be followed by unbind before the next bind overwrites them.
 */
package com.pelralia.android.epoxy.models;

import android.text.method.LinkMovementMethod;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.text.PrecomputedTextCompat;

import com.airbnb.epoxy.EpoxyAttribute;
import com.airbnb.epoxy.EpoxyHolder;
import com.airbnb.epoxy.EpoxyModelWithHolder;
import com.pelralia.android.R;
import com.pelralia.android.customviews.util.SingleOnClickListener;
import com.pelralia.android.model.AccountCategory;
import com.pelralia.android.model.ForeignProfileInformation;
import com.pelralia.android.util.toolkits.BasicToolkit;
import com.pelralia.android.util.toolkits.DisplayToolkit;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

public abstract class EpoxyModelForeignBasicProfileInformation extends EpoxyModelWithHolder<EpoxyModelForeignBasicProfileInformation.Holder> {

    /**
     * Must be non-null at bind time, since all four streams are read from it without a check.
     */
    @EpoxyAttribute
    ForeignProfileInformation foreignProfileInformation;
    /**
     * Called directly on click without a null check, so a model whose button can be tapped needs
     * this set; the same holds for clickListenerMessage.
     */
    @EpoxyAttribute
    View.OnClickListener clickListenerSubscribe;
    @EpoxyAttribute
    View.OnClickListener clickListenerMessage;

    /**
     * One handle per stream subscription, kept so unbind can stop updates to views that may be
     * reused for another row.
     */
    private Disposable disposableDisplayName;
    private Disposable disposableSubtext;
    private Disposable disposableBio;
    private Disposable disposableFollowed;

    @Override
    public void bind(Holder holder) {
        super.bind(holder);
        DisplayToolkit.setPushClickListener(holder.subscribe, v -> {
            // Disables the button before forwarding the tap to block repeated subscribes. It stays
            // disabled until the following stream emits again.
            holder.subscribe.setEnabled(false);
            clickListenerSubscribe.onClick(v);
        });
        // Message taps go through SingleOnClickListener, and only its onSingleClick forwards to
        // clickListenerMessage.
        DisplayToolkit.setPushClickListener(holder.message, new SingleOnClickListener() {
            @Override
            public void onSingleClick(View v) {
                clickListenerMessage.onClick(v);
            }
        });
        disposableDisplayName = foreignProfileInformation.getDisplayName().observeOn(AndroidSchedulers.mainThread()).subscribe(s -> {
            // An empty name hides the view entirely instead of leaving a blank line.
            if (s.isEmpty())
                holder.displayName.setVisibility(View.GONE);
            else {
                holder.displayName.setVisibility(View.VISIBLE);
                holder.displayName.setTextFuture(PrecomputedTextCompat.getTextFuture(
                        s,
                        holder.displayName.getTextMetricsParamsCompat(),
                        null));
            }
        });
        disposableSubtext = foreignProfileInformation.getSubtext().observeOn(AndroidSchedulers.mainThread()).subscribe(s -> {
            // The raw subtext is mapped to an account category, and NO_CATEGORY hides the line.
            // Any other category shows its localized name instead of the raw string.
            AccountCategory accountCategory = AccountCategory.safeValueOf(s);
            if (accountCategory == AccountCategory.NO_CATEGORY) {
                holder.subtext.setVisibility(View.GONE);
            } else {
                holder.subtext.setVisibility(View.VISIBLE);
                holder.subtext.setTextFuture(PrecomputedTextCompat.getTextFuture(
                        accountCategory.getLocalizedName(),
                        holder.subtext.getTextMetricsParamsCompat(),
                        null));
            }

        });
        disposableBio = foreignProfileInformation.getBio().observeOn(AndroidSchedulers.mainThread()).subscribe(string -> {
            // The emitted value is converted with toString before the emptiness test.
            if (string.toString().isEmpty()) {
                holder.bio.setVisibility(View.GONE);
            } else {
                holder.bio.setVisibility(View.VISIBLE);
                // Set only when a bio is shown, so links inside it respond to taps.
                holder.bio.setMovementMethod(LinkMovementMethod.getInstance());
                holder.bio.setTextFuture(PrecomputedTextCompat.getTextFuture(
                        string,
                        holder.bio.getTextMetricsParamsCompat(),
                        null));
            }
        });
        // The following state drives both the label and the enabled flag. When already followed,
        // the button is disabled and shows the subscribed text; otherwise it is enabled again with
        // the subscribe text.
        disposableFollowed = foreignProfileInformation.getFollowing().observeOn(AndroidSchedulers.mainThread()).subscribe(isFollowed -> {
            if (isFollowed) {
                holder.subscribe.setEnabled(false);
                holder.subscribe.setTextFuture(PrecomputedTextCompat.getTextFuture(
                        BasicToolkit.getString(R.string.subscribed),
                        holder.subscribe.getTextMetricsParamsCompat(),
                        null));
            } else {
                holder.subscribe.setEnabled(true);
                holder.subscribe.setTextFuture(PrecomputedTextCompat.getTextFuture(
                        BasicToolkit.getString(R.string.subscribe),
                        holder.subscribe.getTextMetricsParamsCompat(),
                        null));
            }
        });
    }

    @Override
    public void unbind(Holder holder) {
        super.unbind(holder);
        // Null checks allow unbind before any bind, when no subscription exists yet.
        if (disposableDisplayName != null)
            disposableDisplayName.dispose();
        if (disposableSubtext != null)
            disposableSubtext.dispose();
        if (disposableBio != null)
            disposableBio.dispose();
        if (disposableFollowed != null)
            disposableFollowed.dispose();
    }

    @Override
    protected int getViewType() {
        // Returns 0 for every instance of this model.
        return 0;
    }

    /**
     * Caches the five text views looked up once per item view, so bind does not search the view
     * tree each time.
     */
    static class Holder extends EpoxyHolder {
        AppCompatTextView subscribe;
        AppCompatTextView message;
        AppCompatTextView displayName;
        AppCompatTextView subtext;
        AppCompatTextView bio;


        @Override
        protected void bindView(View itemView) {
            subscribe = itemView.findViewById(R.id.actionButtonForeign);
            message = itemView.findViewById(R.id.messageButtonForeign);
            displayName = itemView.findViewById(R.id.displayNameForeign);
            subtext = itemView.findViewById(R.id.subtextForeign);
            bio = itemView.findViewById(R.id.bioForeign);

        }
    }
}
