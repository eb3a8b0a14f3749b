package com.pelralia.android.paypal;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * PayPal REST credentials of the app.
 */
public final class PayPalUtil {

    public static final String CLIENT_ID = "YOUR_PAYPAL_CLIENT_ID";
    private static final String CLIENT_SECRET = "YOUR_PAYPAL_CLIENT_SECRET";

    private PayPalUtil() {
    }

    /**
     * The Authorization header value for PayPal's token endpoint: HTTP Basic with client id and
     * secret.
     */
    public static String getAuthorization() {
        return "Basic " + Base64.encodeToString((CLIENT_ID + ":" + CLIENT_SECRET).getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }
}
