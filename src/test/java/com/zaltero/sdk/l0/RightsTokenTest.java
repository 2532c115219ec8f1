/*
 * Tests PDFViewCtrl's rights-management paths under Robolectric. The first test passes getToken an
 * authority, resource and user id. It checks that the token handed to the callback matches the
 * cache entry under the matching ADAL cache key, and that a(old, new) moves that entry to the
 * other user's key. The second writes a minimal PDF whose encryption dictionary names the
 * MicrosoftIRMServices filter. Opening it must put a token in RmsOpener, end refused, report
 * e_ErrSecurityHandler to the doc listener and leave no document.
 */
package com.zaltero.sdk.l0;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import com.microsoft.aad.adal.CacheKey;
import com.microsoft.rightsmanagement.AuthenticationCompletionCallback;
import com.zaltero.sdk.PDFException;
import com.zaltero.sdk.PDFViewCtrl;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import standin.PdfViews;

@RunWith(RobolectricTestRunner.class)
public class RightsTokenTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private PDFViewCtrl ctrl;

    @Before
    public void setUp() {
        // setup takes the activity through to resumed, so the control gets a live activity to
        // attach.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ctrl = new PDFViewCtrl(activity);
        ctrl.setAttachedActivity(activity);
        // RmsOpener keeps the last token and outcome in statics shared by every test, so they are
        // cleared before each one.
        RmsOpener.lastToken = null;
        RmsOpener.lastOutcome = null;
    }

    @Test
    public void getTokenHandsTheSignInTokenToTheCallback() throws Exception {
        d callback = new d(ctrl.getContext(), ctrl);
        Map<String, String> info = new HashMap<>();
        info.put("oauth2.authority", "https://login.example/tenant");
        info.put("oauth2.resource", "https://rights.example");
        info.put("userId", "reader@example");
        String[] got = new String[1];
        callback.getToken(info, new AuthenticationCompletionCallback() {
            @Override
            public void onSuccess(String token) {
                got[0] = token;
            }

            @Override
            public void onFailure() {
                got[0] = "failure";
            }

            @Override
            public void onCancel() {
                got[0] = "cancel";
            }
        });
        // Runs the queued main-looper work so the callback has its answer before the checks.
        PdfViews.idle();
        // Built from the same authority, resource and user id as info, so it is the key the token
        // should be cached under.
        String key = CacheKey.createCacheKey("https://login.example/tenant", "https://rights.example",
                "CLIENT_ID_PLACEHOLDER", false, "reader@example", "1");
        assertNotNull(got[0]);
        assertEquals(callback.a().getCache().getItem(key).getAccessToken(), got[0]);

        // the cached token moves to another user id
        callback.a("reader@example", "other@example");
        assertNull(callback.a().getCache().getItem(key));
        // The new key differs only in the user part, and it must hold exactly the token first
        // given to the callback.
        assertEquals(got[0], callback.a().getCache().getItem(key.replace("reader@example", "other@example")).getAccessToken());
    }

    @Test
    public void rightsManagedDocumentAsksForATokenAndIsRefused() throws Exception {
        File file = tmp.newFile("protected.pdf");
        // Just enough PDF to show an encryption dictionary using MicrosoftIRMServices; ISO-8859-1
        // writes each character as one byte.
        Files.write(file.toPath(), ("%PDF-1.7\n1 0 obj <</Filter /MicrosoftIRMServices /V 2>> endobj\n"
                + "trailer <</Encrypt 1 0 R>>\n%%EOF\n").getBytes(StandardCharsets.ISO_8859_1));
        // -1 means no doc event yet; the listener overwrites it with the event's code.
        int[] err = {-1};
        ctrl.registerDocEventListener((doc, code) -> err[0] = code);
        ctrl.openDoc(file.getPath(), null);
        PdfViews.idle();
        assertNotNull(RmsOpener.lastToken);
        assertEquals("refused", RmsOpener.lastOutcome);
        assertEquals(PDFException.e_ErrSecurityHandler, err[0]);
        assertNull(ctrl.getDoc());
    }
}
