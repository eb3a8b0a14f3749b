/*
 * Runs an authorization-code login inside a WebView. onCreate builds the authorize URL from the
 * client id, scope and redirect URI and loads it. The WebViewClient checks each navigation for the
 * redirect, and onRedirect turns that redirect into the activity result and finishes.
 */
package com.pelralia.android.activities.webviews;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.pelralia.android.paypal.PayPalUtil;

/**
 * "Log in with PayPal" in a WebView. When PayPal redirects to REDIRECT_URI, the authorization code
 * of that redirect is returned as the String extra "VAL_KEY" with RESULT_OK. A redirect without a
 * code, or leaving with back, returns RESULT_CANCELED.
 */
public class ActivityWebViewLoginToPayPal extends AppCompatActivity {

    private static final String AUTHORIZE_URL = "https://www.sandbox.paypal.com/connect";
    private static final String REDIRECT_URI = "https://api.company.example/subscriptions/paypal/return";
    private static final String SCOPE = "openid email";

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        webView = new WebView(this);
        setContentView(webView);

        // The PayPal login page needs JavaScript.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // This is a prefix match, so the redirect is caught with its query string, e.g.
                // REDIRECT_URI + "?code=abc". Returning true keeps the WebView from loading the
                // redirect target itself.
                if (url.startsWith(REDIRECT_URI)) {
                    onRedirect(Uri.parse(url));
                    return true;
                }
                // All other URLs, including the login pages themselves, load in the WebView as
                // usual.
                return false;
            }
        });

        // Set before loading, so leaving with back or any finish before the redirect yields
        // RESULT_CANCELED.
        setResult(RESULT_CANCELED);
        webView.loadUrl(Uri.parse(AUTHORIZE_URL).buildUpon()
                .appendQueryParameter("flowEntry", "static")
                .appendQueryParameter("client_id", PayPalUtil.CLIENT_ID)
                .appendQueryParameter("response_type", "code")
                .appendQueryParameter("scope", SCOPE)
                .appendQueryParameter("redirect_uri", REDIRECT_URI)
                .build()
                .toString());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the WebView created in onCreate.
        webView.destroy();
    }

    private void onRedirect(Uri redirect) {
        // The value comes back decoded, and is null when the redirect has no code parameter.
        String code = redirect.getQueryParameter("code");
        if (code != null) {
            Intent result = new Intent();
            result.putExtra("VAL_KEY", code);
            setResult(RESULT_OK, result);
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
