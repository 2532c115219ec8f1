package com.dorlavio.dtedu.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dorlavio.dtedu.EbookTestSupport;
import com.dorlavio.dtedu.service.localhttp.DTVFSService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;

import okhttp3.OkHttpClient;

/** The local server started through DTVideoServiceUtils answers with the book's files on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class DTVideoServiceUtilsTest {

    @After
    public void tearDown() {
        DTVideoServiceUtils.Companion.stop();
    }

    /**
     * openConnection does not send anything; the request goes out on getResponseCode or
     * getInputStream.
     */
    private static HttpURLConnection get(String url) throws IOException {
        return (HttpURLConnection) new URL(url).openConnection();
    }

    @Test
    public void localServerAnswersWithTheFilesBytesUntilStopped() throws Exception {
        byte[] bytes = {0x47, 1, 2, 3, 4, 5};
        File file = new File(DTConstantsUtil.EBOOK_FILEPATH + "1001/app/video/v1/out/seg0.ts");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), bytes);
        EbookTestSupport.bindable(DTVFSService.class);

        DTVideoServiceUtils.Companion.init(RuntimeEnvironment.getApplication());
        // init returns before the service connects, so the test polls isBound instead of checking
        // it at once.
        EbookTestSupport.waitFor(() -> DTVideoServiceUtils.Companion.isBound(), "the local server");

        // Book-relative paths such as 1001/app/... are appended straight onto this base, so the
        // base ends with the slash after the port.
        String base = DTVideoServiceUtils.Companion.getLocalServicePlayVideoPath();
        assertTrue(base, base.startsWith("http://127.0.0.1:"));
        HttpURLConnection ok = get(base + "1001/app/video/v1/out/seg0.ts");
        try (InputStream in = ok.getInputStream()) {
            assertArrayEquals(bytes, in.readAllBytes());
        }
        // The base path itself answers 200, while a file that does not exist under the book folder
        // gives 404.
        assertEquals(200, get(base).getResponseCode());
        assertEquals(404, get(base + "1001/none.ts").getResponseCode());
        // the poll of the local server (15 s after init) gives its connection back
        OkHttpClient client = DTVideoServiceUtils.Companion.getClient();
        EbookTestSupport.waitFor(() -> DTVideoServiceUtils.Companion.getResponse() != null, "the first poll");
        // Equal counts mean no connection is still in use; a poll response left open would keep
        // one busy, and the wait would time out.
        EbookTestSupport.waitFor(() -> client.connectionPool().connectionCount() == client.connectionPool().idleConnectionCount(),
                "the poll's connection back in the pool");

        DTVideoServiceUtils.Companion.stop();
        assertFalse(DTVideoServiceUtils.Companion.isBound());
        try {
            get(base + "1001/app/video/v1/out/seg0.ts").getResponseCode();
            fail("the server must be stopped");
        } catch (IOException expected) {
        }
    }

    @Test
    public void stopBeforeTheServiceConnectsUnbindsAndStartsNoServer() throws Exception {
        EbookTestSupport.bindable(DTVFSService.class);
        DTVideoServiceUtils.Companion.init(RuntimeEnvironment.getApplication());
        DTVideoServiceUtils.Companion.stop();
        // Running the queued main-looper work lets any pending connect callback arrive. After
        // that, no service connection may be bound and isBound stays false.
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(DTVideoServiceUtils.Companion.isBound());
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().isEmpty());
    }
}
