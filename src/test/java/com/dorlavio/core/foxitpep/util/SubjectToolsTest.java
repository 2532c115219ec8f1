/*
 * Drives SubjectUpdateTools as it downloads subject tool packages from a StubServer: hanzi cards,
 * the geometry tool, voice evaluation and reader scripts. The tests then open the unpacked pages
 * in HanziPlayer and STWebGGBActivity. setUp points PepApp at the server, waits for sign-in, and
 * sets HanziPlayer.jsPath to the folder where script packages unpack. Downloads end on other
 * threads and post their results to the main looper, so every wait goes through await, which runs
 * that looper's tasks. The versions that finished updates store are read back from the "mmkv"
 * shared preferences.
 */
package com.dorlavio.core.foxitpep.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import app.device.Agent;

import com.dorlavio.core.foxitpep.PepApp;
import com.dorlavio.core.foxitpep.R;
import com.dorlavio.core.foxitpep.activity.HanziPlayer;
import com.dorlavio.core.foxitpep.activity.STWebGGBActivity;
import com.dorlavio.core.foxitpep.db.model.Book;
import com.dorlavio.core.foxitpep.manager.SubjectToolsManager;
import com.dorlavio.core.foxitpep.manager.downloadcallable.BookJsCallable;
import com.dorlavio.core.libcommon.ThreadTool;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import pep.bigdata.upload.TokenManager;
import standin.StandIn;
import standin.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SubjectToolsTest {

    private StubServer server;
    private Activity host;

    @Before
    public void setUp() throws Exception {
        server = StandIn.start();
        // Sends TokenManager's token requests to a path on the stub server.
        TokenManager.getInstance().tokenUrl = server.baseUrl() + "/no-collector";
        host = Robolectric.buildActivity(Activity.class).setup().get();
        PepApp.init(host.getApplication(), "test-key", server.baseUrl());
        // Tool downloads need a signed-in user, so setup blocks until PepApp.isLogin holds.
        StandIn.waitFor(PepApp::isLogin, "the sign-in");
        // jsPath is static, so it must be set before any HanziPlayer is built for it to serve the
        // unpacked scripts.
        HanziPlayer.jsPath = SubjectToolsManager.getJsPath();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Idles the main looper before each check, so tasks posted to the main thread run while the
     * test waits, such as closing the update dialog.
     */
    static void await(BooleanSupplier condition, String what) throws InterruptedException {
        StandIn.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            return condition.getAsBoolean();
        }, what);
    }

    /**
     * Returns null when no version has been stored under the key.
     */
    static String version(String key) {
        return PepApp.getApplication().getSharedPreferences("mmkv", Context.MODE_PRIVATE).getString(key, null);
    }

    static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void hanziCardsDownloadDecodeUnzipAndOpenWithTheirScripts() throws Exception {
        // The last argument is the version that ends up stored under HANZI_VERSION. The dialog is
        // already showing when this call returns, before any download has finished.
        SubjectUpdateTools.getHanziResTool(host, "1003", "2");
        assertTrue(SubjectUpdateTools.dialog.isShowing());
        File page = new File(SubjectToolsManager.getHanziCardDir(), "index.html");
        await(() -> page.isFile() && !SubjectUpdateTools.dialog.isShowing(), "the hanzi cards");
        assertEquals("2", version(SubjectToolsManager.HANZI_VERSION));
        // After unpacking, neither the zip copied into the card folder nor the downloaded zip is
        // left on disk.
        assertFalse(new File(SubjectToolsManager.getHanziCardDir(), "cardtool.zip").exists());
        assertFalse(new File(PepApp.getRootPath() + "/resource/pub_cloud/110/download/cartTool.zip").exists());

        // the cards' scripts: a plain reader-script package under /20/
        SubjectUpdateTools.getResTool(host, null, "20", Collections.singletonList("hanzi.zip"), "1");
        // Script packages for /20/ unpack into getJsPath(), the folder jsPath was set to in setUp.
        File script = new File(SubjectToolsManager.getJsPath(), "hanzi.js");
        await(script::isFile, "the hanzi scripts");

        Intent intent = new Intent(host, HanziPlayer.class).putExtra("url", page.getAbsolutePath());
        ActivityController<HanziPlayer> controller = Robolectric.buildActivity(HanziPlayer.class, intent).setup();
        HanziPlayer player = controller.get();
        WebView web = player.webView;
        assertEquals("file://" + page.getAbsolutePath(), shadowOf(web).getLastLoadedUrl());
        String served = new String(shadowOf(web).getWebViewClient()
                .shouldInterceptRequest(web, "file:///x/../20/hanzi.js?v=2").getData().readAllBytes(), StandardCharsets.UTF_8);
        assertEquals(read(script), served);
        // A path that climbs out with ../ gets a response with no data.
        assertNull(shadowOf(web).getWebViewClient().shouldInterceptRequest(web, "file:///x/20/../../../hosts").getData());
        // Returning true means the client handles pepdata.html itself and the WebView does not
        // load it.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "file:///x/pepdata.html"));
        player.findViewById(R.id.cancel).performClick();
        assertTrue(player.isFinishing());
    }

    @Test
    public void geometryToolOpensAndCleansUpOnClose() throws Exception {
        // The stored GGB_VERSION becomes "3", taken from the last argument.
        SubjectUpdateTools.getGGBResTool(host, "1001", "3");
        File page = new File(SubjectToolsManager.getEvaDir(), "ggb_index.html");
        await(() -> page.isFile() && !SubjectUpdateTools.dialog.isShowing(), "the geometry tool");
        assertEquals("3", version(SubjectToolsManager.GGB_VERSION));

        // the reader writes the page to show, then opens it
        File show = new File(SubjectToolsManager.getEvaDir(), "ggb_index_show.html");
        // The activity deletes the page it shows when it is destroyed, so it is given a copy and
        // the unpacked page stays.
        Files.copy(page.toPath(), show.toPath());
        Intent intent = new Intent(host, STWebGGBActivity.class).putExtra("url", "file://" + show.getAbsolutePath());
        // With the context cleared, the activity must still build and load its page.
        Agent.appContext = null; // as in a process the system starts again on this screen
        ActivityController<STWebGGBActivity> controller = Robolectric.buildActivity(STWebGGBActivity.class, intent).setup();
        STWebGGBActivity ggb = controller.get();
        assertEquals("file://" + show.getAbsolutePath(), shadowOf(ggb.webView).getLastLoadedUrl());
        ggb.backButton.performClick();
        assertTrue(ggb.isFinishing());
        // Only running the rest of the lifecycle deletes the shown page and nulls webView.
        controller.pause().stop().destroy();
        assertFalse(show.exists());
        assertNull(ggb.webView);
    }

    @Test
    public void voiceEvaluationForTheUsersBooksAndBadPackages() throws Exception {
        // no booklist.json yet: no book has an evaluation package
        assertEquals(List.of(), SubjectUpdateTools.getUpdateBookList(List.of("tb_math_7a")));
        // booklist.json as a previous evaluation package left it
        File dir = new File(SubjectToolsManager.getEvaDir());
        // The evaluation folder may not exist yet in a fresh test directory.
        dir.mkdirs();
        // The list names the math and Chinese books.
        Files.write(new File(dir, "booklist.json").toPath(),
                "{\"bookList\":[{\"bookId\":\"tb_math_7a\"},{\"bookId\":\"tb_chinese_7a\"}]}".getBytes(StandardCharsets.UTF_8));
        // The result keeps only the books that are both in the user's list and in booklist.json:
        // tb_english_7a is missing from the file, and tb_chinese_7a is not asked for.
        assertEquals(List.of("tb_math_7a"), SubjectUpdateTools.getUpdateBookList(List.of("tb_english_7a", "tb_math_7a")));
        // Only tb_math_7a is unpacked; tb_chinese_7a is not in the user's list, so it gets no
        // folder.
        SubjectUpdateTools.getVoiceResTool(host, List.of("tb_english_7a", "tb_math_7a"), "1004", "1");
        await(() -> new File(dir, "tb_math_7a/index.html").isFile(), "the evaluation package");
        assertFalse(new File(dir, "tb_chinese_7a").exists());

        // a file that is not a tool package is left alone and nothing is unpacked
        File bad = new File(PepApp.getRootPath() + "/resource/pub_cloud/110/download/bad.zip");
        // The bytes start with "PK" like a zip header but are not a valid package.
        Files.write(bad.toPath(), "PK not a package".getBytes(StandardCharsets.UTF_8));
        // The task runs directly on the test thread, so its outcome is known as soon as run()
        // returns.
        new STTask(bad, SubjectToolsManager.TYPE_VOICE_EVA).run();
        assertTrue(bad.exists());
        assertFalse(new File(dir, "bad.zip").exists());
    }

    @Test
    public void aMissingPackageStillEndsTheUpdateAndABrokenOneStoresNoScriptVersion() throws Exception {
        // a package the tool server does not have: the update ends and its dialog closes
        SubjectUpdateTools.getResTool(host, null, "20", Collections.singletonList("missing.zip"), "1");
        // The null check stops the poll from failing before the update has created its dialog.
        await(() -> SubjectUpdateTools.dialog != null && !SubjectUpdateTools.dialog.isShowing(), "the end of the update");

        // a book whose script package arrives truncated: it does not unpack, so the book's
        // script version is not stored
        File scripts = new File(server.dataDir, "textbook/pub_cloud/20/hanzi.zip");
        byte[] zip = Files.readAllBytes(scripts.toPath());
        // Keeps the first half of a real package, for example 500 of 1,000 bytes, so the download
        // succeeds but the unpacking fails.
        Files.write(new File(scripts.getParentFile(), "broken.zip").toPath(), Arrays.copyOf(zip, zip.length / 2));
        Book book = new Book();
        book.userId = PepApp.getCurrentUserId();
        book.bookId = "tb_math_7a";
        // exRely names the script package the book depends on, here the truncated copy.
        book.exRely = "broken.zip";
        PepApp.getBookDataBase().getBookDao().insertBook(book);
        BookJsCallable js = new BookJsCallable(book.bookId);
        AtomicBoolean finished = new AtomicBoolean();
        js.setJsDownloadProgressListener(new BookJsCallable.JsDownloadProgressListener() {
            @Override
            public void onProgress(long progress, long max, float percent, String message) {
            }

            @Override
            public void onFinish() {
                finished.set(true);
            }
        });
        // The callable runs on the shared single-thread executor, and onFinish sets the flag the
        // wait checks.
        ThreadTool.executorServiceSingle.submit(js);
        // The test waits for both onFinish and an empty jsNameLists, so the callable has finished
        // all of its work before the check.
        await(() -> finished.get() && js.jsNameLists.isEmpty(), "the book's scripts");
        // The version key is the book id joined to JS_VERSION; it must be absent after a failed
        // unpack.
        assertFalse(PepApp.getApplication().getSharedPreferences("mmkv", Context.MODE_PRIVATE)
                .contains(book.bookId + SubjectToolsManager.JS_VERSION));
    }
}
