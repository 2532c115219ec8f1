/*
 * Supplies OAuth access tokens to the rights-management layer through ADAL. The constructor clears
 * session cookies and, on Android releases below API 18, installs a token cache key. getToken
 * reads the authority, resource and user id from the request map, reuses or rebuilds the
 * AuthenticationContext, and requests a token in the activity attached to the PDF view. It then
 * maps the ADAL result onto the completion callback. The two-argument a method moves a cached
 * token between user ids, using the context and resource left by getToken.
 */
package com.zaltero.sdk.l0;

import android.content.Context;
import android.os.Build;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.zaltero.sdk.PDFViewCtrl;
import com.microsoft.aad.adal.AuthenticationCallback;
import com.microsoft.aad.adal.AuthenticationCancelError;
import com.microsoft.aad.adal.AuthenticationContext;
import com.microsoft.aad.adal.AuthenticationResult;
import com.microsoft.aad.adal.AuthenticationSettings;
import com.microsoft.aad.adal.CacheKey;
import com.microsoft.aad.adal.PromptBehavior;
import com.microsoft.aad.adal.TokenCacheItem;
import com.microsoft.rightsmanagement.AuthenticationCompletionCallback;
import com.microsoft.rightsmanagement.AuthenticationRequestCallback;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.util.Map;
import java.util.UUID;

import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

class d implements AuthenticationRequestCallback {
    private PromptBehavior promptBehavior;
    private String userId;
    private String resource;
    private String authority;
    private Context context;
    private PDFViewCtrl viewCtrl;

    private AuthenticationContext authContext;

    d(Context appContext, PDFViewCtrl ctrl) throws NoSuchAlgorithmException, InvalidKeySpecException, UnsupportedEncodingException {
        promptBehavior = PromptBehavior.Auto;
        context = appContext;
        viewCtrl = ctrl;
        // createInstance must run before clearCookies, which calls CookieSyncManager.getInstance.
        CookieSyncManager.createInstance(appContext);
        clearCookies();
        initSecretKey();
    }

    private void clearCookies() {
        CookieManager.getInstance().removeSessionCookie();
        CookieSyncManager.getInstance().sync();
    }

    // Older platforms need an explicit key for the ADAL token cache
    private void initSecretKey() throws NoSuchAlgorithmException, InvalidKeySpecException, UnsupportedEncodingException {
        // Runs only below API 18 and only when no key is set yet, so an existing key is never
        // replaced. A 256-bit key is derived by PBE with 100 iterations from a fixed password and
        // salt, and its bytes are stored as an AES key.
        if (Build.VERSION.SDK_INT < 18)
            if (AuthenticationSettings.INSTANCE.getSecretKeyData() == null) {
                SecretKeyFactory factory = SecretKeyFactory.getInstance("PBCQohuQJA076Ddo992UnhNDE-GGL-SY");
                KeySpec keySpec = new PBEKeySpec("PBE_PASSWORD_PLACEHOLDER".toCharArray(), "PBE_SALT_PLACEHOLDER".getBytes("UTF-8"), 100, 256);
                SecretKey tmp = factory.generateSecret(keySpec);
                SecretKey secret = new SecretKeySpec(tmp.getEncoded(), "AES");
                AuthenticationSettings.INSTANCE.setSecretKey(secret.getEncoded());
            }
    }

    public void getToken(Map<String, String> authInfo, final AuthenticationCompletionCallback callback) {
        authority = authInfo.get("oauth2.authority");
        resource = authInfo.get("oauth2.resource");
        String scope = authInfo.get("oauth2.scope");
        userId = authInfo.get("userId");
        // A new context is built only when none exists or the authority differs ignoring case;
        // otherwise the existing context and its token cache are reused. The false argument turns
        // authority validation off.
        if (authContext == null || !authContext.getAuthority().equalsIgnoreCase(authority)) {
            try {
                authContext = new AuthenticationContext(context, authority, false);
                AuthenticationSettings.INSTANCE.setSkipBroker(true);
            } catch (Exception e) {
                e.printStackTrace();
                // If the context cannot be built, the request ends here and no token is requested.
                callback.onFailure();
                return;
            }
        }
        // Each request gets a fresh correlation id.
        authContext.setRequestCorrelationId(UUID.randomUUID());
        authContext.acquireToken(viewCtrl.getAttachedActivity(),
                resource,
                "CLIENT_ID_PLACEHOLDER",
                "com.foxitsoftware.com.mobilepdf-for-android://authorize",
                userId,
                promptBehavior,
                "",
                new AuthenticationCallback<AuthenticationResult>() {
                    @Override
                    public void onSuccess(AuthenticationResult authenticationResult) {
                        // A null result is reported as a failure before its token is read.
                        if (authenticationResult == null) {
                            callback.onFailure();
                            return;
                        }

                        if (k.a((CharSequence) authenticationResult.getAccessToken())) {
                            callback.onFailure();
                            return;
                        }

                        // Replaces the requested user id with the one in the result whenever user
                        // info is present.
                        if (authenticationResult.getUserInfo() != null) {
                            userId = authenticationResult.getUserInfo().getUserId();
                        }

                        callback.onSuccess(authenticationResult.getAccessToken());
                    }

                    @Override
                    public void onError(Exception e) {
                        // Only a cancel error maps to onCancel; every other error maps to
                        // onFailure.
                        if (e instanceof AuthenticationCancelError) {
                            callback.onCancel();
                        } else {
                            callback.onFailure();
                        }
                    }
                });
    }

    public AuthenticationContext a() {
        return authContext;
    }

    // Moves a cached token from one user id to another
    public void a(String fromUserId, String toUserId) {
        // Needs getToken to have run first, since it uses authContext and the resource from the
        // last request. Nothing happens if either id is null, the ids are equal, or no entry
        // exists under the source key. Otherwise the item moves to the target key, with every
        // other key part unchanged.
        if (fromUserId == null || toUserId == null || fromUserId.equals(toUserId))
            return;
        String keyFrom = CacheKey.createCacheKey(
                authContext.getAuthority(), resource, "CLIENT_ID_PLACEHOLDER",
                false, fromUserId, "1");
        TokenCacheItem cacheItem = authContext.getCache().getItem(keyFrom);
        if (cacheItem == null)
            return;

        // The item is removed before it is re-added, so afterwards the token exists only under the
        // target user id.
        authContext.getCache().removeItem(keyFrom);
        String keyTo = CacheKey.createCacheKey(
                authContext.getAuthority(), resource, "CLIENT_ID_PLACEHOLDER",
                false, toUserId, "1");
        authContext.getCache().setItem(keyTo, cacheItem);
    }
}
