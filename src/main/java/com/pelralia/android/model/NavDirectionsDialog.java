/*
 * Enumerates the dialog targets and carries one with a Bundle of arguments and a typed listener in
 * NavState. It is the dialog counterpart of NavDirections.NavState, but without the flag for
 * closing open dialogs.
 */
package com.pelralia.android.model;

import android.os.Bundle;

public enum NavDirectionsDialog {
    OPEN_DIALOG_CHOICE,
    OPEN_DIALOG_NOCHOICE,
    LOTTIE_STYLE_DIALOG,
    PERMISSION,
    ENABLE_GPS,
    FEATUREDPLAYLIST_COMMENT,
    REFER_A_FRIEND_LOTTERY,
    CANCEL_DIALOG,
    OPEN_SPOTIFY;

    public static class NavState<T> {
        public NavDirectionsDialog target;
        public Bundle data;
        public T listener;

        public NavState(NavDirectionsDialog target, Bundle data, T listener) {
            this.target = target;
            this.data = data;
            this.listener = listener;
        }
    }
}
