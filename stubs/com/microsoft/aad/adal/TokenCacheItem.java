/*
 * Stand-in for the sign-in library (ADAL): a cached token with the user it was issued to.
 */
package com.microsoft.aad.adal;

public class TokenCacheItem {
    private final String accessToken;
    private final String userId;

    public TokenCacheItem(String accessToken, String userId) {
        this.accessToken = accessToken;
        this.userId = userId;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getUserId() {
        return userId;
    }
}
