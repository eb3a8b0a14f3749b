/*
 * PayPal's OAuth token answer, with field names that mirror its JSON keys.
 */
package com.pelralia.android.paypal.model;

import lombok.Data;

/**
 * Answer of PayPal's v1/oauth2/token.
 */
@Data
public class PayPalTokenResponse {
    private String access_token;
    private String token_type;
    private long expires_in;
}
