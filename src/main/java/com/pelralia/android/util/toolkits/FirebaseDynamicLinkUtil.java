/*
 * Builds Firebase short dynamic links for sharing content and for password reset. Each link path
 * is the deeplink_syntax_path string plus the subject's syntax path and slash-separated arguments.
 * Links use the deeplink_syntax domain prefix, and their Android parameters fall back to the Play
 * Store listing. createExtendedDeeplink also adds social preview tags. The callback runs only when
 * creation succeeds with a non-null short link; on failure it is never called.
 */
package com.pelralia.android.util.toolkits;

import android.app.Activity;
import android.net.Uri;

import com.google.firebase.dynamiclinks.DynamicLink;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.pelralia.android.R;
import com.pelralia.android.model.Deeplink;
import com.pelralia.android.util.Tuple;
import com.pelralia.android.util.callbacks.SimpleCallback;

public class FirebaseDynamicLinkUtil {

    /**
     * The tuple holds the full invite message first and the bare link second. The message text
     * with the link appended after two newlines is formatted with channel as its argument.
     */
    public static void createDeeplinkReferAFriend(Activity activity, String channel, SimpleCallback<Tuple<String, String>> callback) {
        createBasicDeeplink(Deeplink.Subject.REFER_A_FRIEND, channel, activity, link -> callback.onResult(new Tuple<>(
                String.format(BasicToolkit.getString(R.string.inviteFriendsMessage) + "\n\n" + link, channel), link
        )));
    }

    /**
     * description goes into the title slot, so it becomes the preview title; the preview
     * description comes from the subject.
     */
    public static void createDeeplinkLiveListen(Activity activity, String roomId, String description, String imageUrl, SimpleCallback<String> callback) {
        createExtendedDeeplink(Deeplink.Subject.LIVE, roomId, null, description, imageUrl, activity, callback);
    }

    public static void createDeeplinkProfile(Activity activity, String user, String imageUrl, SimpleCallback<String> callback) {
        createExtendedDeeplink(Deeplink.Subject.USER, user, null, null, imageUrl, activity, callback);
    }

    public static void createDeeplinkLoop(Activity activity, String loopId, SimpleCallback<String> callback) {
        createExtendedDeeplink(Deeplink.Subject.LOOP, loopId, null, null, null, activity, callback);
    }

    public static void createForgotPasswordDeeplink(String email, String token, String deeplinkGuid, Activity activity, SimpleCallback<String> callback) {
        // Path shape: syntax path, subject path, then /email/token/guid. This link gets no social
        // preview tags.
        String path = BasicToolkit.getString(R.string.deeplink_syntax_path) + Deeplink.Subject.FORGOT_PASSWORD.getSyntaxPath() + "/" + email + "/" + token + "/" + deeplinkGuid;
        FirebaseDynamicLinks.getInstance().createDynamicLink()
                .setLink(Uri.parse(path))
                .setDomainUriPrefix(BasicToolkit.getString(R.string.deeplink_syntax))
                .setAndroidParameters(
                        new DynamicLink.AndroidParameters.Builder("com.pelralia.android")
                                .setFallbackUrl(Uri.parse("https://play.google.com/store/apps/details?id=com.pelralia.android"))
                                .build()
                )
                .buildShortDynamicLink()
                .addOnCompleteListener(activity, task -> {
                    // Listeners registered with an activity are removed when that activity stops,
                    // so the callback may never run if creation finishes later.
                    if (task.isSuccessful()) {
                        Uri shortLink = task.getResult().getShortLink();
                        if (shortLink != null) {
                            callback.onResult(shortLink.toString());
                        }
                    }
                });
    }

    /**
     * Same shape as the forgot-password builder but with one argument; only the refer-a-friend
     * method calls it.
     */
    private static void createBasicDeeplink(Deeplink.Subject deepLinkSubject, String arg, Activity activity, SimpleCallback<String> callback) {
        String path = BasicToolkit.getString(R.string.deeplink_syntax_path) + deepLinkSubject.getSyntaxPath() + "/" + arg;
        FirebaseDynamicLinks.getInstance().createDynamicLink()
                .setLink(Uri.parse(path))
                .setDomainUriPrefix(BasicToolkit.getString(R.string.deeplink_syntax))
                .setAndroidParameters(
                        new DynamicLink.AndroidParameters.Builder("com.pelralia.android")
                                .setFallbackUrl(Uri.parse("https://play.google.com/store/apps/details?id=com.pelralia.android"))
                                .build()
                )
                .buildShortDynamicLink()
                .addOnCompleteListener(activity, task -> {
                    if (task.isSuccessful()) {
                        Uri shortLink = task.getResult().getShortLink();
                        if (shortLink != null) {
                            callback.onResult(shortLink.toString());
                        }
                    }
                });
    }

    private static void createExtendedDeeplink(Deeplink.Subject deepLinkSubject, String arg, String arg2, String title, String imageUrl, Activity activity, SimpleCallback<String> callback) {
        String path = BasicToolkit.getString(R.string.deeplink_syntax_path) + deepLinkSubject.getSyntaxPath() + "/" + arg;
        String deeplinkTitle;
        Uri deeplinkImage;
        // arg2 adds a second path segment, and each public method here passes null for it. The
        // title falls back to the subject's getTitle(arg) in both branches.
        if (arg2 != null) {
            path += "/" + arg2;
            deeplinkTitle = (title == null) ? deepLinkSubject.getTitle(arg) : title;
        } else {
            deeplinkTitle = (title == null) ? deepLinkSubject.getTitle(arg) : title;
        }

        // Without an image URL, the preview uses the deeplink_imageUrl string resource.
        deeplinkImage = (imageUrl == null) ? Uri.parse(BasicToolkit.getString(R.string.deeplink_imageUrl)) : Uri.parse(imageUrl);

        FirebaseDynamicLinks.getInstance().createDynamicLink()
                .setLink(Uri.parse(path))
                .setDomainUriPrefix(BasicToolkit.getString(R.string.deeplink_syntax))
                .setAndroidParameters(
                        new DynamicLink.AndroidParameters.Builder("com.pelralia.android")
                                .setFallbackUrl(Uri.parse("https://play.google.com/store/apps/details?id=com.pelralia.android"))
                                .build()
                )
                .setSocialMetaTagParameters(new DynamicLink.SocialMetaTagParameters.Builder()
                        .setTitle(deeplinkTitle)
                        .setDescription(deepLinkSubject.getDescription())
                        .setImageUrl(deeplinkImage)
                        .build()
                )
                .buildShortDynamicLink()
                .addOnCompleteListener(activity, task -> {
                    if (task.isSuccessful()) {
                        Uri shortLink = task.getResult().getShortLink();
                        if (shortLink != null) {
                            callback.onResult(shortLink.toString());
                        }
                    }
                });
    }


}
