/*
 * Fills a profile header with a fixed edit-profile label, two click targets, and three text views
 * fed by observable streams from MyProfileInformation. bind subscribes to the display name,
 * subtext and bio, receives each value on the Android main thread, and hides the view when the
 * value is empty or maps to no category. The three Disposable fields are the state shared between
 * bind and unbind: each holds only the subscription from the latest bind, and unbind disposes
 * them. All text goes in through PrecomputedTextCompat futures built with the target view's
 * metrics.
 */
package com.pelralia.android.epoxy.models;

import android.text.method.LinkMovementMethod;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.text.PrecomputedTextCompat;

import com.airbnb.epoxy.EpoxyHolder;
import com.airbnb.epoxy.EpoxyModelWithHolder;
import com.pelralia.android.R;
import com.pelralia.android.model.AccountCategory;
import com.pelralia.android.model.MyProfileInformation;
import com.pelralia.android.util.toolkits.BasicToolkit;
import com.pelralia.android.util.toolkits.DisplayToolkit;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

abstract public class EpoxyModelBasicProfileInformation extends EpoxyModelWithHolder<EpoxyModelBasicProfileInformation.Holder> {
    /**
     * Must be non-null when bind runs, since its three getters are called without a check.
     */
    MyProfileInformation myProfileInformation;

    View.OnClickListener clickListenerEditProfile;
    View.OnClickListener clickListenerMyPlaydProfessional;

    /**
     * Kept so unbind can stop the updates to the holder's views.
     */
    private Disposable disposableDisplayName;
    private Disposable disposableSubtext;
    private Disposable disposableBio;

    @Override
    public void bind(Holder holder) {
        super.bind(holder);

        // A null executor lets PrecomputedTextCompat use its own default executor to lay out the
        // text off the main thread.
        holder.editProfile.setTextFuture(
                PrecomputedTextCompat.getTextFuture(
                        BasicToolkit.getString(R.string.editProfile),
                        holder.editProfile.getTextMetricsParamsCompat(),
                        null
                )
        );
        DisplayToolkit.setPushClickListener(holder.editProfile, clickListenerEditProfile);
        DisplayToolkit.setPushClickListener(holder.myPlaydProfessional, clickListenerMyPlaydProfessional);

        // observeOn moves each emission to the main thread because the subscriber changes views.
        disposableDisplayName = myProfileInformation.getDisplayName()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(displayName -> {
                    // Visibility is set in both branches because a reused holder may still carry
                    // the state from an earlier item.
                    if (displayName.isEmpty()) {
                        holder.displayName.setVisibility(View.GONE);
                    } else {
                        holder.displayName.setVisibility(View.VISIBLE);
                        holder.displayName.setTextFuture(
                                PrecomputedTextCompat.getTextFuture(
                                        displayName,
                                        holder.displayName.getTextMetricsParamsCompat(),
                                        null
                                )
                        );
                    }
                });

        disposableSubtext = myProfileInformation.getSubtext()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subtext -> {
                    // The raw subtext is turned into a category; NO_CATEGORY hides the view,
                    // otherwise the category's localized name is shown instead of the raw string.
                    AccountCategory category = AccountCategory.safeValueOf(subtext);
                    if (category == AccountCategory.NO_CATEGORY) {
                        holder.subtext.setVisibility(View.GONE);
                    } else {
                        holder.subtext.setVisibility(View.VISIBLE);
                        holder.subtext.setTextFuture(
                                PrecomputedTextCompat.getTextFuture(
                                        category.getLocalizedName(),
                                        holder.subtext.getTextMetricsParamsCompat(),
                                        null
                                )
                        );
                    }
                });

        disposableBio = myProfileInformation.getBio()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(bio -> {
                    // Emptiness is tested on the bio's string form; an empty bio hides the view.
                    if (bio.toString().isEmpty()) {
                        holder.bio.setVisibility(View.GONE);
                    } else {
                        holder.bio.setVisibility(View.VISIBLE);
                        // LinkMovementMethod makes any links inside the bio clickable.
                        holder.bio.setMovementMethod(LinkMovementMethod.getInstance());
                        holder.bio.setTextFuture(
                                PrecomputedTextCompat.getTextFuture(
                                        bio,
                                        holder.bio.getTextMetricsParamsCompat(),
                                        null
                                )
                        );
                    }
                });
    }

    @Override
    public void unbind(Holder holder) {
        super.unbind(holder);

        // Null checks cover an unbind with no earlier bind, when the fields were never assigned.
        if (disposableDisplayName != null) disposableDisplayName.dispose();
        if (disposableSubtext != null) disposableSubtext.dispose();
        if (disposableBio != null) disposableBio.dispose();
    }

    @Override
    protected int getViewType() {
        // Every instance reports view type 0 rather than the library's default, which is based on
        // the layout.
        return 0;
    }

    static class Holder extends EpoxyHolder {
        AppCompatTextView editProfile;
        AppCompatTextView myPlaydProfessional;
        AppCompatTextView displayName;
        AppCompatTextView subtext;
        AppCompatTextView bio;

        @Override
        protected void bindView(View itemView) {
            // The edit-profile label is looked up under the actionButton id; the layout must
            // contain all five ids, or the field stays null and the matching call in bind fails.
            editProfile = itemView.findViewById(R.id.actionButton);
            myPlaydProfessional = itemView.findViewById(R.id.myPlaydProfessional);
            displayName = itemView.findViewById(R.id.displayName);
            subtext = itemView.findViewById(R.id.subtext);
            bio = itemView.findViewById(R.id.bio);
        }
    }
}
