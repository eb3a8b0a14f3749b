/*
 * Carries a token payload bound by Jackson, whose aliases also accept camelCase keys, and judges
 * its expiry against the device clock.
 */
package com.pelralia.android.model;

import com.fasterxml.jackson.annotation.JsonAlias;

import lombok.Data;

@Data
public class TokenResponse {
    @JsonAlias("accessToken")
    private String access_token = "";
    private String refresh_token = "";
    @JsonAlias("accessTokenExpirationTimestampMs")
    private long expires_in;
    private String token_type;
    private String scope;
    private long fetchedTimestamp;
    private boolean isAnonymous;

    public boolean isExpired() {
        // E.g. fetched at 1000 ms with expires_in 60 expires after 61000 ms.
        return fetchedTimestamp + (expires_in * 1000L) < System.currentTimeMillis();
    }
}
