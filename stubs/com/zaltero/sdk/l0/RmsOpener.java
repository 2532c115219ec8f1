/*
 * Stand-in for the closed PDF SDK's rights-management (Microsoft IRM) document handler. As the
 * SDK does, it builds the project's token callback d (com.zaltero.sdk.l0.d) for the view's
 * context and hands it the token request of a protected document. With the token it asks for the
 * document's licence, which the stand-in always refuses: a rights-managed document never opens
 * here. Settings: the authority and resource the request names.
 */
package com.zaltero.sdk.l0;

import com.microsoft.rightsmanagement.AuthenticationCompletionCallback;
import com.zaltero.sdk.PDFException;
import com.zaltero.sdk.PDFViewCtrl;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public final class RmsOpener {
    /** The security handler name in a protected file's encryption dictionary. */
    static final String FILTER = "/MicrosoftIRMServices";

    public static String authority = "https://login.windows.net/common";
    public static String resource = "https://api.aadrm.com";
    public static String userId;
    /** The last token d handed back, and how the last request ended. */
    public static String lastToken;
    public static String lastOutcome;

    private RmsOpener() {
    }

    public static boolean isRightsManaged(String path) {
        if (path == null || !new File(path).isFile()) return false;
        try (InputStream in = new FileInputStream(path)) {
            return new String(in.readAllBytes(), StandardCharsets.ISO_8859_1).contains(FILTER);
        } catch (IOException e) {
            return false;
        }
    }

    public static void open(final PDFViewCtrl ctrl, String path) {
        d callback;
        try {
            callback = new d(ctrl.getContext().getApplicationContext(), ctrl);
        } catch (Exception e) {
            e.printStackTrace();
            finish(ctrl, "error");
            return;
        }
        Map<String, String> authInfo = new HashMap<>();
        authInfo.put("oauth2.authority", authority);
        authInfo.put("oauth2.resource", resource);
        authInfo.put("oauth2.scope", "");
        if (userId != null) authInfo.put("userId", userId);
        callback.getToken(authInfo, new AuthenticationCompletionCallback() {
            @Override
            public void onSuccess(String token) {
                lastToken = token;
                // the licence request with this token: refused, as every rights check here
                finish(ctrl, "refused");
            }

            @Override
            public void onFailure() {
                finish(ctrl, "failed");
            }

            @Override
            public void onCancel() {
                finish(ctrl, "cancelled");
            }
        });
    }

    private static void finish(PDFViewCtrl ctrl, String outcome) {
        lastOutcome = outcome;
        ctrl.onDocOpened(null, PDFException.e_ErrSecurityHandler);
    }
}
