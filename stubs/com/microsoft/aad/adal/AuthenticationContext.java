/*
 * Stand-in for the sign-in library (ADAL; a sign-in service is not rebuilt). acquireToken answers
 * from the token cache when it holds a token for the authority, resource, client and user, and
 * otherwise signs the user in at once (no sign-in page: the stand-in user is the login hint, or
 * "standin-user") and caches a fresh random token. The answer comes on the main thread.
 */
package com.microsoft.aad.adal;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public class AuthenticationContext {
    private final Context context;
    private final String authority;
    private final boolean validateAuthority;
    private final DefaultTokenCacheStore cache = new DefaultTokenCacheStore();
    private UUID correlationId;

    public AuthenticationContext(Context context, String authority, boolean validateAuthority) {
        if (authority == null || authority.isEmpty()) {
            throw new IllegalArgumentException("authority");
        }
        this.context = context;
        this.authority = authority;
        this.validateAuthority = validateAuthority;
    }

    public String getAuthority() {
        return authority;
    }

    public DefaultTokenCacheStore getCache() {
        return cache;
    }

    public void setRequestCorrelationId(UUID id) {
        correlationId = id;
    }

    public UUID getRequestCorrelationId() {
        return correlationId;
    }

    /**
     * This stub ignores the activity, redirectUri, extraQueryParameters and validateAuthority;
     * ADAL validates the authority and shows its sign-in page when no cached token fits.
     */
    public void acquireToken(Activity activity, String resource, String clientId, String redirectUri,
                             String loginHint, PromptBehavior prompt, String extraQueryParameters,
                             final AuthenticationCallback<AuthenticationResult> callback) {
        String user = loginHint == null || loginHint.isEmpty() ? "standin-user" : loginHint;
        String key = CacheKey.createCacheKey(authority, resource, clientId, false, user, "1");
        TokenCacheItem item = prompt == PromptBehavior.Always ? null : cache.getItem(key);
        if (item == null) {
            item = new TokenCacheItem("standin-" + UUID.randomUUID(), user);
            cache.setItem(key, item);
        }
        final AuthenticationResult result = new AuthenticationResult(item.getAccessToken(), new UserInfo(item.getUserId()));
        new Handler(Looper.getMainLooper()).post(() -> callback.onSuccess(result));
    }
}
