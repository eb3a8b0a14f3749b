/*
 * Enumerates the navigation targets the app can request, and NavState pairs one target with what
 * the receiver needs to act on it. Nothing in this file performs navigation: NavState only carries
 * the target, an optional Bundle of arguments, a flag asking that any open dialog be closed, and a
 * listener whose type T each caller chooses to suit its target.
 */
package com.pelralia.android.model;

import android.os.Bundle;

public enum NavDirections {
    LOGIN,
    HOME,
    CLOSE_PLAYD,
    EXPLORE,
    EXPLORE_LOCAL_STREAMS,
    FEATURED_PLAYLIST,
    GO_LIVE,
    BEING_LIVE,
    CURRENT_FOREIGN_STREAM,
    PAST_STREAM,
    MY_PROFILE,
    FOREIGN_PROFILE,
    LIST_LISTENER,
    LIST_FOLLOWED,
    LIST_FOLLOWERS,
    LIVE_LISTENER,
    SETTINGS,
    EDIT_MY_PROFILE,
    EDIT_MY_PROFILE_IMAGES,
    EDIT_STREAM_INFO,
    MY_PLAYD_PROFESSIONAL,
    CROP_IMAGE,
    NOT_ACTIVE_ANYMORE,
    UNEXPECTED_ERROR,
    UPDATE_APP,
    BACKEND_DOWN,
    VIEW_POLICIES,
    POLICIES,
    LOCATION_PRIVACY,
    IMPRINT,
    GO_BACK,
    OPEN_LINK,
    NOT_FOUND,
    NOTIFICATION_CENTER,
    PRIVATE_CHAT,
    EDIT_STREAM_NAME,
    RATE_APP_ON_GOOGLEPLAY,
    DISABLE_BATTERY_OPTIMIZATION,
    LOTTERY,
    REFER_A_FRIEND,
    PLAYD_ON_SOCIAL_MEDIA,
    PASSWORD_LINK_WAS_SENT,
    RESET_PASSWORD,
    SPOTIFY_ERROR_OCCURED,
    CREATE_MY_LOOP,
    SEND_MESSAGE_TO_FOLLOWED,
    MY_LOOP,
    EXPLORE_LOOPS,
    NEW_UPDATE_AVAILABLE,
    ADVERTISING_PLAYD_PROFESSIONAL,
    ADVERTISING_PLAYD_PROFESSIONAL_DETAILS,
    START_BEING_LIVE,
    STOP_BEING_LIVE,
    START_LISTEN_LIVE,
    STOP_LISTEN_LIVE,
    START_LISTEN_PAST,
    STOP_LISTEN_PAST,
    START_INSTANT_LISTENING,
    STOP_INSTANT_LISTENING,
    SHOW_LOADING_SCREEN,
    HIDE_LOADING_SCREEN,
    SET_USERNAME_AND_AGE,
    ENTER_PASSWORD,
    CREATE_ACCOUNT,
    CROP_SELECTED_IMAGE,
    SELECT_UNSPLASH_IMAGE,
    CUSTOMIZE_STREAM_COVER,
    SELECT_IMAGE_SOURCE,
    AUTHENTICATE_SPOTIFY,
    AUTHENTICATE_SPOTIFY_FALLBACK_IN_APP,
    AUTHENTICATE_SPOTIFY_FALLBACK_BROWSER,
    SPOTIFY_NOT_INSTALLED,
    /**
     * Marked deprecated, so any reference to this constant draws a compiler warning; it remains a
     * valid target.
     */
    @Deprecated SPOTIFY_NOT_PREMIUM;

    /**
     * Plain mutable holder: every field is public and set only by the constructors, so receivers
     * read and may overwrite them directly.
     */
    public static class NavState<T> {
        public NavDirections target;
        public Bundle data;
        /**
         * Set by the four-argument constructor; the three-argument one always leaves it false.
         */
        public boolean closeAnyDialog;
        public T listener;

        /**
         * No argument is checked, so data and listener may be null and the receiver must cope with
         * that.
         */
        public NavState(NavDirections target, Bundle data, boolean closeAnyDialog, T listener) {
            this.target = target;
            this.data = data;
            this.closeAnyDialog = closeAnyDialog;
            this.listener = listener;
        }

        /**
         * Shorthand for the full constructor with closeAnyDialog false.
         */
        public NavState(NavDirections target, Bundle data, T listener) {
            this.target = target;
            this.data = data;
            this.listener = listener;
            this.closeAnyDialog = false;
        }
    }
}
