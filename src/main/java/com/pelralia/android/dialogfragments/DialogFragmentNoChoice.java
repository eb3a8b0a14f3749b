/*
 * Shows a non-cancelable single-button notice whose header, content and button label come from a
 * Role constant. newInstance stores the role under "dfp". onFinalDialogViewCreated wires the
 * confirm button to call update with true and the role, then fills the texts from the payload
 * role. Unlike the two-button dialogs, the confirm handler does not dismiss the dialog;
 * dismissWindow is the public way for the owner to close it.
 */
package com.pelralia.android.dialogfragments;

import android.os.Bundle;
import android.view.View;

import com.pelralia.android.R;
import com.pelralia.android.customviews.util.SingleOnClickListener;
import com.pelralia.android.dialogfragments.base.BaseDialogFragment;
import com.pelralia.android.util.toolkits.BasicToolkit;
import com.pelralia.android.util.toolkits.DisplayToolkit;

public class DialogFragmentNoChoice extends BaseDialogFragment<DialogFragmentNoChoice.Role> {

    public enum Role {
        ENABLE_GPS, SPOTIFY_CONNECT, OPEN_SPOTIFY_BECAUSE_OF_ERROR, FORCE_LOGOUT_ACCOUNT_NOT_VALID, PREVENT_GOING_LIVE_BECAUSE_OF_LOCAL_PLAYBACK, NO_NEARBY_STREAMS_AVAILABLE;

        /**
         * ENABLE_GPS, FORCE_LOGOUT_ACCOUNT_NOT_VALID and
         * PREVENT_GOING_LIVE_BECAUSE_OF_LOCAL_PLAYBACK share one header resource, and
         * SPOTIFY_CONNECT and OPEN_SPOTIFY_BECAUSE_OF_ERROR share another. Every constant has a
         * case, so the throwing default is reached only by a constant added without one.
         */
        public String getHeaderText() {
            switch (this) {
                case ENABLE_GPS:
                    return BasicToolkit.getString(R.string.interruptedAsListenerHeader);
                case SPOTIFY_CONNECT:
                    return BasicToolkit.getString(R.string.connectToSpotifyInfoHeader);
                case OPEN_SPOTIFY_BECAUSE_OF_ERROR:
                    return BasicToolkit.getString(R.string.connectToSpotifyInfoHeader);
                case FORCE_LOGOUT_ACCOUNT_NOT_VALID:
                case PREVENT_GOING_LIVE_BECAUSE_OF_LOCAL_PLAYBACK:
                    return BasicToolkit.getString(R.string.interruptedAsListenerHeader);
                case NO_NEARBY_STREAMS_AVAILABLE:
                    return BasicToolkit.getString(R.string.whatAPity);
                default:
                    throw new RuntimeException("HeaderText Type not supported");
            }
        }

        /**
         * As with the header, every constant has a case and only a newly added constant would
         * reach the throwing default. The logout and local-playback roles share one text.
         */
        public String getContentText() {
            switch (this) {
                case ENABLE_GPS:
                    return BasicToolkit.getString(R.string.infoText_enableGps);
                case SPOTIFY_CONNECT:
                    return BasicToolkit.getString(R.string.connectToSpotifyInfoText);
                case OPEN_SPOTIFY_BECAUSE_OF_ERROR:
                    return BasicToolkit.getString(R.string.openSpotifyBecauseOfErrorText);
                case FORCE_LOGOUT_ACCOUNT_NOT_VALID:
                case PREVENT_GOING_LIVE_BECAUSE_OF_LOCAL_PLAYBACK:
                    return "Schreib was";
                case NO_NEARBY_STREAMS_AVAILABLE:
                    return BasicToolkit.getString(R.string.noNearbyStreamsAvailable);
                default:
                    throw new RuntimeException("ContentText Type not supported");
            }
        }

        /**
         * All listed cases fall through to the default, so every role gets the same confirm label;
         * the case labels only name the roles explicitly.
         */
        public String getButtonConfirmText() {
            switch (this) {
                case ENABLE_GPS:
                case SPOTIFY_CONNECT:
                case OPEN_SPOTIFY_BECAUSE_OF_ERROR:
                case PREVENT_GOING_LIVE_BECAUSE_OF_LOCAL_PLAYBACK:
                case FORCE_LOGOUT_ACCOUNT_NOT_VALID:
                case NO_NEARBY_STREAMS_AVAILABLE:
                default:
                    return BasicToolkit.getString(R.string.okGotIt);
            }
        }
    }

    public static DialogFragmentNoChoice newInstance(DialogFragmentNoChoice.Role role) {
        DialogFragmentNoChoice f = new DialogFragmentNoChoice();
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
        return R.layout.dialogfragment_nochoice;
    }

    @Override
    protected boolean showConfirmButton() {
        return true;
    }

    @Override
    protected boolean showAbortButton() {
        return false;
    }

    /**
     * Public so the owner can close the notice. It allows state loss, so it does not throw after
     * the host has saved its state.
     */
    public void dismissWindow() {
        dismissAllowingStateLoss();
    }

    @Override
    protected void onFinalDialogViewCreated(View dialogView) {
        DisplayToolkit.setPushClickListener(confirm, new SingleOnClickListener() {
            @Override
            public void onSingleClick(View v) {
                // Only reports the confirmation: the dialog stays open until dismissWindow is
                // called or it is dismissed some other way.
                update(true, payload);
            }
        });
        // The texts are set after the listener is wired, so an exception from a role with no
        // header or content case would surface here while the view is being built.
        textHeader.setText(payload.getHeaderText());
        textContent.setText(payload.getContentText());
        confirm.setText(payload.getButtonConfirmText());
    }
}
