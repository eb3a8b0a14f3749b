/*
 * Shows a non-cancelable two-button dialog built around a Lottie animation, taking its content
 * text, button labels and animation resource from a Role constant. newInstance stores the role
 * under "dfp". Once the base class has built the layout, onFinalDialogViewCreated finds the
 * animation view and fills the texts and the animation from the payload role. It enlarges the
 * animation for RATE_APP and wires confirm and abort to dismiss and then call update with true or
 * false plus the role.
 */
package com.pelralia.android.dialogfragments;

import android.os.Bundle;
import android.view.View;

import com.airbnb.lottie.LottieAnimationView;
import com.pelralia.android.R;
import com.pelralia.android.customviews.util.SingleOnClickListener;
import com.pelralia.android.dialogfragments.base.BaseDialogFragment;
import com.pelralia.android.util.toolkits.BasicToolkit;
import com.pelralia.android.util.toolkits.DisplayToolkit;

public class DialogFragmentLottieStyle extends BaseDialogFragment<DialogFragmentLottieStyle.Role> {

    /**
     * Each lookup below has an explicit case for all three constants, so the empty-string and -1
     * defaults are reached only by a constant added without matching cases.
     */
    public enum Role {
        NO_SPOTIFY_PREMIUM_WHILE_STARTLISTENING, NO_SPOTIFY_PREMIUM_WHILE_LOGIN, RATE_APP;

        public String getContentText() {
            switch (this) {
                case NO_SPOTIFY_PREMIUM_WHILE_STARTLISTENING:
                    return BasicToolkit.getString(R.string.noSpotifyPremiumWhileStartListening);
                case NO_SPOTIFY_PREMIUM_WHILE_LOGIN:
                    return BasicToolkit.getString(R.string.noSpotifyPremiumWhileLogin);
                case RATE_APP:
                    return BasicToolkit.getString(R.string.rateAppNowText);
                default:
                    return "";
            }
        }

        public String getButtonConfirmText() {
            switch (this) {
                case NO_SPOTIFY_PREMIUM_WHILE_STARTLISTENING:
                case NO_SPOTIFY_PREMIUM_WHILE_LOGIN:
                    return BasicToolkit.getString(R.string.buySpotifyPremium);
                case RATE_APP:
                    return BasicToolkit.getString(R.string.okGotIt);
                default:
                    return "";
            }
        }

        public String getButtonAbortText() {
            switch (this) {
                case NO_SPOTIFY_PREMIUM_WHILE_STARTLISTENING:
                case NO_SPOTIFY_PREMIUM_WHILE_LOGIN:
                    return BasicToolkit.getString(R.string.go_on);
                case RATE_APP:
                    return BasicToolkit.getString(R.string.later);
                default:
                    return "";
            }
        }

        /**
         * Returns a raw resource id; both premium-related roles share one animation.
         */
        public int getLottieAnimation() {
            switch (this) {
                case NO_SPOTIFY_PREMIUM_WHILE_STARTLISTENING:
                case NO_SPOTIFY_PREMIUM_WHILE_LOGIN:
                    return R.raw.spotify;
                case RATE_APP:
                    return R.raw.rate_playd;
                default:
                    return -1;
            }
        }
    }

    private LottieAnimationView lottieAnimationView;

    public static DialogFragmentLottieStyle newInstance(DialogFragmentLottieStyle.Role role) {
        DialogFragmentLottieStyle f = new DialogFragmentLottieStyle();
        Bundle args = new Bundle();
        args.putSerializable("dfp", role);
        f.setArguments(args);
        return f;
    }

    @Override
    protected boolean isDialogCancelable() {
        return false;
    }

    @Override
    protected int getDialogLayoutResourceId() {
        return R.layout.dialogfragment_lottiestyle;
    }

    @Override
    protected boolean showConfirmButton() {
        return true;
    }

    @Override
    protected boolean showAbortButton() {
        return true;
    }

    @Override
    protected void onFinalDialogViewCreated(View dialogView) {
        // The animation view is specific to this layout, so it is looked up here rather than
        // provided by the base class like the buttons and content text.
        lottieAnimationView = dialogView.findViewById(R.id.lottieAnimationView);

        confirm.setText(payload.getButtonConfirmText());
        abort.setText(payload.getButtonAbortText());
        textContent.setText(payload.getContentText());

        lottieAnimationView.setAnimation(payload.getLottieAnimation());

        // Only RATE_APP is scaled up, by a factor of 1.8; the other roles keep the view's default
        // scale.
        switch(payload) {
            case RATE_APP:
                lottieAnimationView.setScale(1.8f);
                break;
            default:
                break;
        }

        confirm.setText(payload.getButtonConfirmText());
        DisplayToolkit.setPushClickListener(confirm, new SingleOnClickListener() {
            @Override
            public void onSingleClick(View v) {
                // The dialog dismisses itself before reporting. Confirm passes true and abort
                // passes false together with the role, so one listener can tell both the role and
                // the choice apart.
                DialogFragmentLottieStyle.this.dismissAllowingStateLoss();
                update(true, payload);
            }
        });
        abort.setText(payload.getButtonAbortText());
        DisplayToolkit.setPushClickListener(abort, new SingleOnClickListener() {
            @Override
            public void onSingleClick(View v) {
                DialogFragmentLottieStyle.this.dismissAllowingStateLoss();
                update(false, payload);
            }
        });
    }
}
