/*
 * Stand-in for the sign-in library (ADAL): the key a token is cached under.
 */
package com.microsoft.aad.adal;

import java.util.Locale;

public final class CacheKey {
    private CacheKey() {
    }

    public static String createCacheKey(String authority, String resource, String clientId,
                                        boolean isMultiResourceRefreshToken, String userId, String familyClientId) {
        return (String.valueOf(authority) + "$" + resource + "$" + clientId + "$"
                + (isMultiResourceRefreshToken ? "y" : "n") + "$" + userId + "$" + familyClientId).toLowerCase(Locale.US);
    }
}
