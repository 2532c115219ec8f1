/*
 * Checks the WebView inside BookHtmlPlayerActivity. The page path given to invoke is loaded as a
 * file URL, and the WebViewClient serves requested files from the resource root. The same client
 * refuses navigation to pepdata.html. The WebChromeClient answers the page's "init" prompt with
 * the microphone-permission result, sent back through a javascript: URL. setUp starts the server,
 * points the TokenManager at it and initializes PepApp from a plain host Activity; open() captures
 * the intent that invoke starts from that host and builds the player from it.
 */
package com.dorlavio.core.foxitpep.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dorlavio.core.foxitpep.PepApp;
import com.dorlavio.core.libcommon.PermissionUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Map;

import pep.bigdata.upload.TokenManager;
import standin.StandIn;
import standin.StubServer;

@RunWith(RobolectricTestRunner.class)
public class BookHtmlPlayerActivityTest {

    private StubServer server;
    private Activity host;

    @Before
    public void setUp() throws Exception {
        server = StandIn.start();
        // Sets the token URL to a path on the StubServer before PepApp.init runs.
        TokenManager.getInstance().tokenUrl = server.baseUrl() + "/no-collector";
        // A plain Activity serves as the host: invoke needs one to start from, and PepApp.init
        // takes its application.
        host = Robolectric.buildActivity(Activity.class).setup().get();
        PepApp.init(host.getApplication(), "test-key", server.baseUrl());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Creates any missing parent folders, then writes the text as UTF-8, replacing any existing
     * file.
     */
    static File write(String path, String text) throws Exception {
        File file = new File(path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    static String read(WebResourceResponse response) throws Exception {
        // Reads the whole response body as UTF-8; it is only called on responses expected to be
        // non-null, while null cases go through assertNull.
        return new String(response.getData().readAllBytes(), StandardCharsets.UTF_8);
    }

    /**
     * A minimal GET request with no headers, used for the shouldInterceptRequest and
     * shouldOverrideUrlLoading overloads that take a WebResourceRequest instead of a string.
     */
    static WebResourceRequest request(String url) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return false; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }

    private BookHtmlPlayerActivity open(String page) {
        // Under Robolectric, invoke only records the started intent on the host's shadow; the
        // player is then built from that intent.
        BookHtmlPlayerActivity.invoke(host, page);
        Intent intent = shadowOf(host).getNextStartedActivity();
        return Robolectric.buildActivity(BookHtmlPlayerActivity.class, intent).setup().get();
    }

    @Test
    public void pageLoadsAndLocalFilesAreServedPepdataRefused() throws Exception {
        String root = PepApp.getRootPath();
        // The page sits under pub_cloud/30 and the script under pub_cloud/20, both below the root
        // that the client serves from.
        File page = write(root + "/resource/pub_cloud/30/tb/s1/index.html", "<html>section</html>");
        write(root + "/resource/pub_cloud/20/player.js", "var player = 1;");
        BookHtmlPlayerActivity player = open(page.getAbsolutePath());
        WebView web = player.webView;
        assertEquals("file://" + page.getAbsolutePath(), shadowOf(web).getLastLoadedUrl());

        WebViewClient client = shadowOf(web).getWebViewClient();
        // A remote URL with a query and a file URL with a ".." segment both return the local
        // player.js. The lookup goes by the 20/player.js tail of the path and drops the query.
        assertEquals("var player = 1;", read(client.shouldInterceptRequest(web, "https://cdn.example/pub_cloud/20/player.js?v=3")));
        assertEquals("var player = 1;", read(client.shouldInterceptRequest(web, request("file:///x/../20/player.js"))));
        assertEquals("<html>section</html>", read(client.shouldInterceptRequest(web, request("file://" + page.getAbsolutePath()))));
        // outside the book's files, or missing: not served from disk
        assertNull(client.shouldInterceptRequest(web, "https://cdn.example/20/../../../../secret.txt"));
        // A path inside the root whose file does not exist also gets null.
        assertNull(client.shouldInterceptRequest(web, "https://cdn.example/20/missing.js"));
        // A file URL outside the resource root gets null as well.
        assertNull(client.shouldInterceptRequest(web, request("file:///etc/hosts")));

        // Returning true keeps the WebView from loading pepdata.html; both the string overload and
        // the request overload do this, even with a query on the URL.
        assertTrue(client.shouldOverrideUrlLoading(web, "https://cdn.example/pepdata.html"));
        assertTrue(client.shouldOverrideUrlLoading(web, request("file:///a/pepdata.html?x=1")));
        // Any other page returns false and loads normally.
        assertFalse(client.shouldOverrideUrlLoading(web, "https://cdn.example/other.html"));

        player.llClose.performClick();
        assertTrue(player.isFinishing());
    }

    @Test
    public void microphoneAnswerReachesThePage() throws Exception {
        // The URL is never fetched; the test drives the prompts by hand, so only the page's
        // identity matters.
        BookHtmlPlayerActivity player = open("http://127.0.0.1:9/speak.html");
        WebView web = player.webView;
        Application app = host.getApplication();

        // not granted yet: the permission screen asks, the user grants both
        shadowOf(web).getWebChromeClient().onJsPrompt(web, "http://127.0.0.1:9/speak.html", "", "init", null);
        Intent ask = shadowOf(app).getNextStartedActivity();
        PermissionUtils.PermissionActivity asker = Robolectric.buildActivity(PermissionUtils.PermissionActivity.class, ask).setup().get();
        // The same two permissions that the asker is expected to request, in the same order, so
        // the results line up by index.
        String[] asked = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO};
        // Request code 1, with both permissions granted, leads the player to load the javascript:
        // call with 'true'.
        asker.onRequestPermissionsResult(1, asked, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals("javascript:xfyunRecordJurisdictionResult('true')", shadowOf(web).getLastLoadedUrl());

        // asked again and refused: the page hears false
        shadowOf(web).getWebChromeClient().onJsPrompt(web, "", "", "init", null);
        asker = Robolectric.buildActivity(PermissionUtils.PermissionActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        asker.onRequestPermissionsResult(1, asked, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals("javascript:xfyunRecordJurisdictionResult('false')", shadowOf(web).getLastLoadedUrl());

        // already granted: answered at once
        shadowOf(app).grantPermissions(asked);
        shadowOf(web).getWebChromeClient().onJsPrompt(web, "", "", "init", null);
        assertEquals("javascript:xfyunRecordJurisdictionResult('true')", shadowOf(web).getLastLoadedUrl());
    }
}
