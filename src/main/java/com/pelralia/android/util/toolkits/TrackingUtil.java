/*
 * Reports product events to Crashlytics as non-fatal exceptions: each method builds a new
 * Throwable whose message carries the event's details and passes it to recordException. A
 * Throwable records its stack trace when it is constructed, so its top frame is the TrackingUtil
 * method that made it. That frame is all that separates methods with identical messages, such as
 * the many that send only the username. Renaming, merging or inlining a method therefore changes
 * how its reports group. The methods are static and keep no state of their own.
 */
package com.pelralia.android.util.toolkits;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.pelralia.android.application.Playd;

import java.util.Locale;

public class TrackingUtil {

    /**
     * The message is only the default locale's language tag, for example "de-DE".
     */
    public static void spotifyInstalled() {
        FirebaseCrashlytics.getInstance().recordException(new Throwable(Locale.getDefault().toLanguageTag() + ""));
    }

    /**
     * Sends the same message as spotifyInstalled; the two differ only by stack frame.
     */
    public static void noSpotifyInstalled() {
        FirebaseCrashlytics.getInstance().recordException(new Throwable(Locale.getDefault().toLanguageTag() + ""));
    }

    /**
     * Sends the locale tag only, like the install events.
     */
    public static void loginFlowStarted() {
        FirebaseCrashlytics.getInstance().recordException(new Throwable(Locale.getDefault().toLanguageTag() + ""));
    }

    /**
     * page goes in unchanged, so a null page reads "Fragment: null".
     */
    public static void signUpAborted(String page) {
        FirebaseCrashlytics.getInstance().recordException(new Throwable("Fragment: " + page + ", Lang: " + Locale.getDefault().toLanguageTag()));
    }

    /**
     * The promotedBy argument is written under the label Username; it is not the signed-in
     * username from Playd.
     */
    public static void newSignUp(String promotedBy) {
        FirebaseCrashlytics.getInstance().recordException(new Throwable("Username: " + promotedBy));
    }

    /**
     * Uses the same message format as newSignUp and is told apart only by the method frame.
     */
    public static void delayedLogin20Seconds(String promotedBy) {
        FirebaseCrashlytics.getInstance().recordException(new Throwable("Username: " + promotedBy));
    }

    /**
     * Reads the username from Playd at call time; an hoursBetween of 26 gives "Username: <name>,
     * Hours: 26".
     */
    public static void launchReturned1Day(int hoursBetween) {
        FirebaseCrashlytics.getInstance().recordException(new Throwable("Username: " + Playd.myUsername() + ", Hours: " + hoursBetween));
    }

    /**
     * The message holds no bucket, so a count of 4 sent through the 3-, 7- or 30-day method
     * produces the same text, and only the frame differs.
     */
    public static void launchReturned3Days(int daysBetween) {
        FirebaseCrashlytics.getInstance().recordException(new Throwable("Username: " + Playd.myUsername() + ", Days: " + daysBetween));
    }

    public static void launchReturned7Days(int daysBetween) {
        FirebaseCrashlytics.getInstance().recordException(new Throwable("Username: " + Playd.myUsername() + ", Days: " + daysBetween));
    }

    public static void launchReturned30Days(int daysBetween) {
        FirebaseCrashlytics.getInstance().recordException(new Throwable("Username: " + Playd.myUsername() + ", Days: " + daysBetween));
    }

    /**
     * No check against 50 is made here or in npsBelow50; the caller picks the method, and the
     * value is recorded as given.
     */
    public static void npsOver50(int resultTrackingValue) {
        FirebaseCrashlytics.getInstance().recordException(new Throwable("Value: " + resultTrackingValue));
    }

    public static void npsBelow50(int resultTrackingValue) {
        FirebaseCrashlytics.getInstance().recordException(new Throwable("Value: " + resultTrackingValue));
    }


    /**
     * Each n_ group (startLoop, startVoiceStream, startMusicStream, completeProfile,
     * activeStreamsForYou, referToAFriend) sends identical text from every member, so the method
     * name in the frame alone marks shown, dismissed, opened or the outcome.
     */
    public static void n_startLoop_shown() {
        FirebaseCrashlytics.getInstance().recordException(new Throwable("Username: " + Playd.myUsername()));
    }

    public static void n_startLoop_dismissed() {
        FirebaseCrashlytics.getInstance().recordException(new Throwable("Username: " + Playd.myUsername()));
    }

    public static void n_startLoop_opened() {
        FirebaseCrashlytics.getInstance().recordException(new Throwable("Username: " + Playd.myUsername()));
    }

    /**
     * This is the outcome event of the startLoop group; its message matches its shown, dismissed
     * and opened siblings.
     */
    public static void n_startLoop_STARTED() {
        FirebaseCrashlytics.getInstance().recordException(new Throwable("Username: " + Playd.myUsername()));
    }

    public static void n_startVoiceStream_shown() {
        FirebaseCrashlytics.getInstance().recordException(new Throwable("Username: " + Playd.myUsername()));
    }

    public static void n_startVoiceStream_dismissed() {
        FirebaseCrashlytics.getInstance().recordException(new Throwable("Username: " + Playd.myUsername()));
    }

    public static void n_startVoiceStream_opened() {
        FirebaseCrashlytics.getInstance().recordException(new Throwable("Username: " + Playd.myUsername()));
    }

    /**
     * This is the voice-stream outcome, with the same username-only text as its group.
     */
    public static void n_startVoiceStream_WENT_LIVE() {
        FirebaseCrashlytics.getInstance().recordException(new Throwable("Username: " + Playd.myUsername()));
    }

    public static void n_startMusicStream_shown() {
        FirebaseCrashlytics.getInstance().recordException(new Throwable("Username: " + Playd.myUsername()));
    }

    public static void n_startMusicStream_dismissed() {
        FirebaseCrashlytics.getInstance().recordException(new Throwable("Username: " + Playd.myUsername()));
    }

    public static void n_startMusicStream_opened() {
        FirebaseCrashlytics.getInstance().recordException(new Throwable("Username: " + Playd.myUsername()));
    }

    /**
     * This is the music-stream outcome, with the same username-only text as its group.
     */
    public static void n_startMusicStream_WENT_LIVE() {
        FirebaseCrashlytics.getInstance().recordException(new Throwable("Username: " + Playd.myUsername()));
    }

    /**
     * loopCount is appended as Count, so 5 gives ", Count: 5"; the three clicksOnLoop methods
     * differ only by frame.
     */
    public static void n_clicksOnLoop_shown(int loopCount) {
        FirebaseCrashlytics.getInstance().recordException(new Throwable("Username: " + Playd.myUsername() + ", Count: " + loopCount));
    }

    public static void n_clicksOnLoop_dismissed(int loopCount) {
        FirebaseCrashlytics.getInstance().recordException(new Throwable("Username: " + Playd.myUsername() + ", Count: " + loopCount));
    }

    public static void n_clicksOnLoop_opened(int loopCount) {
        FirebaseCrashlytics.getInstance().recordException(new Throwable("Username: " + Playd.myUsername() + ", Count: " + loopCount));
    }

    /**
     * Sends a username-only message, like the other profile events.
     */
    public static void n_completeProfile_shown() {
        FirebaseCrashlytics.getInstance().recordException(new Throwable("Username: " + Playd.myUsername()));
    }

    public static void n_completeProfile_dismissed() {
        FirebaseCrashlytics.getInstance().recordException(new Throwable("Username: " + Playd.myUsername()));
    }

    public static void n_completeProfile_opened() {
        FirebaseCrashlytics.getInstance().recordException(new Throwable("Username: " + Playd.myUsername()));
    }

    public static void n_completeProfile_EDITED() {
        FirebaseCrashlytics.getInstance().recordException(new Throwable("Username: " + Playd.myUsername()));
    }

    /**
     * All four methods in this group send identical text.
     */
    public static void n_activeStreamsForYou_shown() {
        FirebaseCrashlytics.getInstance().recordException(new Throwable("Username: " + Playd.myUsername()));
    }

    public static void n_activeStreamsForYou_dismissed() {
        FirebaseCrashlytics.getInstance().recordException(new Throwable("Username: " + Playd.myUsername()));
    }

    public static void n_activeStreamsForYou_opened() {
        FirebaseCrashlytics.getInstance().recordException(new Throwable("Username: " + Playd.myUsername()));
    }

    public static void n_activeStreamsForYou_JOINED_STREAM() {
        FirebaseCrashlytics.getInstance().recordException(new Throwable("Username: " + Playd.myUsername()));
    }

    /**
     * The referral group also sends only the username from each of its four methods.
     */
    public static void n_referToAFriend_shown() {
        FirebaseCrashlytics.getInstance().recordException(new Throwable("Username: " + Playd.myUsername()));
    }

    public static void n_referToAFriend_dismissed() {
        FirebaseCrashlytics.getInstance().recordException(new Throwable("Username: " + Playd.myUsername()));
    }

    public static void n_referToAFriend_opened() {
        FirebaseCrashlytics.getInstance().recordException(new Throwable("Username: " + Playd.myUsername()));
    }

    public static void n_referToAFriend_SHARED() {
        FirebaseCrashlytics.getInstance().recordException(new Throwable("Username: " + Playd.myUsername()));
    }

    /**
     * gps_ events carry the username only, like the n_ events.
     */
    public static void gps_noClicked() {
        FirebaseCrashlytics.getInstance().recordException(new Throwable("Username: " + Playd.myUsername()));
    }

    public static void gps_moreInfoClicked() {
        FirebaseCrashlytics.getInstance().recordException(new Throwable("Username: " + Playd.myUsername()));
    }

    public static void gps_canceledAfterMoreInfo() {
        FirebaseCrashlytics.getInstance().recordException(new Throwable("Username: " + Playd.myUsername()));
    }

    /**
     * c_ events also send only the username, and each is identified by its method frame alone.
     */
    public static void c_exploreCountryStreams() {
        FirebaseCrashlytics.getInstance().recordException(new Throwable("Username: " + Playd.myUsername()));
    }

    public static void c_exploreNearByStreams() {
        FirebaseCrashlytics.getInstance().recordException(new Throwable("Username: " + Playd.myUsername()));
    }

    public static void c_referBottomClicked() {
        FirebaseCrashlytics.getInstance().recordException(new Throwable("Username: " + Playd.myUsername()));
    }

    public static void c_shareInMYStreamClicked() {
        FirebaseCrashlytics.getInstance().recordException(new Throwable("Username: " + Playd.myUsername()));
    }

    public static void c_shareInFOREIGNStreamClicked() {
        FirebaseCrashlytics.getInstance().recordException(new Throwable("Username: " + Playd.myUsername()));
    }

    public static void c_nextLoopSwiped() {
        FirebaseCrashlytics.getInstance().recordException(new Throwable("Username: " + Playd.myUsername()));
    }

    /**
     * Private and group message events send identical text; only the frame separates them.
     */
    public static void c_privateMessageSent() {
        FirebaseCrashlytics.getInstance().recordException(new Throwable("Username: " + Playd.myUsername()));
    }

    public static void c_groupMessageSent() {
        FirebaseCrashlytics.getInstance().recordException(new Throwable("Username: " + Playd.myUsername()));
    }
}
