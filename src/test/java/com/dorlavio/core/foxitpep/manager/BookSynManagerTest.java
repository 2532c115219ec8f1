/*
 * Runs BookSynManager's sync of one book against a StubServer from ReaderStandIn. Each test seeds
 * local rows or files, runs a sync, and then checks the server's data folder and the local
 * database. setUp swaps in a new manager singleton before it registers the listener, so no
 * listener or state carries over from an earlier test. The listener writes each callback into
 * events, and sync() waits on that list for the sync's last event.
 */
package com.dorlavio.core.foxitpep.manager;

import static com.dorlavio.core.foxitpep.ReaderStandIn.BOOK;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.dorlavio.core.foxitpep.PepApp;
import com.dorlavio.core.foxitpep.ReaderStandIn;
import com.dorlavio.core.foxitpep.db.BookDataBase;
import com.dorlavio.core.foxitpep.db.model.Mark;
import com.dorlavio.core.foxitpep.db.model.Resource;
import com.dorlavio.core.foxitpep.util.DateUtils;
import com.dorlavio.core.foxitpep.util.FileUtil;
import com.dorlavio.core.foxitpep.util.PEPPdfUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import standin.StubServer;

@RunWith(RobolectricTestRunner.class)
public class BookSynManagerTest {

    /**
     * Started in setUp and stopped in tearDown; uploads land under its dataDir, which cloud()
     * reads.
     */
    private StubServer server;
    /**
     * Callback log shared by the listener and the tests: each per-type success is stored as its
     * decimal string, and the end of a sync as "all" or "failed".
     */
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = ReaderStandIn.start();
        // Writing a new instance into the holder field resets what getInstance() returns, so this
        // test's listener is the only one registered.
        BookSynManager.InnerObject.single = new BookSynManager();
        BookSynManager.getInstance().addOnBookSynListeners(BOOK, new BookSynManager.OnBookSynListener() {
            @Override
            public void onCurrentSucess(int type) {
                events.add(String.valueOf(type));
            }

            @Override
            public void onAllSucess() {
                events.add("all");
            }

            @Override
            public void onFailed() {
                events.add("failed");
            }
        });
    }

    @After
    public void tearDown() {
        ReaderStandIn.stop(server);
    }

    /**
     * Clearing the log first matters: a leftover "all" from the previous sync would otherwise end
     * the wait at once.
     */
    private void sync() throws Exception {
        events.clear();
        BookSynManager.getInstance().synBook(BOOK);
        ReaderStandIn.waitFor(() -> events.contains("all") || events.contains("failed"), "the sync's end");
    }

    /**
     * Maps a path the app uses to the copy the StubServer keeps under its textbook folder.
     */
    private File cloud(String path) {
        return new File(server.dataDir, "textbook/" + path);
    }

    @Test
    public void aResourceAndAMarkGoUpAndComeBackIntoAFreshDirectory() throws Exception {
        ReaderStandIn.addBook();
        BookDataBase db = PepApp.getBookDataBase();
        String user = PepApp.getCurrentUserId();
        // Builds a resource from an 8x8 bitmap with position argument 2; after the upload the
        // row's resourcePosition reads "3", as asserted below.
        Resource made = new PEPPdfUtils().getResResource(BOOK, "photo", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888), 2);
        db.getResourceDao().insertResource(made);
        Mark mark = new Mark();
        mark.userId = user;
        mark.bookId = BOOK;
        mark.pageIndex = 4;
        mark.title = "p5";
        mark.sModifyTime = DateUtils.getYmdhms(System.currentTimeMillis());
        db.getMarkDao().insertMarks(mark);

        sync();
        // Passing the log as the message prints every event on failure; all four type codes must
        // appear, along with "all".
        assertTrue(events.toString(), events.containsAll(List.of("100", "101", "102", "103", "all")));
        Resource up = db.getResourceDao().getMyeResourceList(user, BOOK).get(0);
        assertEquals("3", up.resourcePosition);
        assertTrue(cloud(up.filePath).isFile());
        assertTrue(new String(Files.readAllBytes(cloud(PepApp.getUploadBookPath(BOOK) + "TextBookMark.json").toPath()),
                StandardCharsets.UTF_8).contains("\"p5\""));

        // a fresh device directory for the same user: no files, no rows
        FileUtil.deleteFile(new File(PepApp.getRootPath()));
        // Both steps are needed: with the files deleted and every table emptied, the second sync
        // can only rebuild from what the server holds.
        db.clearAllTables();
        sync();
        assertTrue(events.toString(), events.contains("all"));
        // The resource file can arrive after "all", so the test polls until the one row reaches
        // STATE_SUCESS instead of trusting the sync's end.
        ReaderStandIn.waitFor(() -> {
            List<Resource> rows = db.getResourceDao().getMyeResourceList(user, BOOK);
            return rows.size() == 1 && Resource.ResourceType.STATE_SUCESS.equals(rows.get(0).resourceStatus);
        }, "the resource file back down");
        Resource down = db.getResourceDao().getMyeResourceList(user, BOOK).get(0);
        assertEquals("photo", down.resourceName);
        // The chapter id must survive the round trip through the server.
        assertEquals(made.chapterId, down.chapterId);
        assertTrue(new File(PepApp.getAppFilePath() + down.filePath).isFile());
        List<Mark> marks = db.getMarkDao().getMarks(user, BOOK);
        assertEquals(1, marks.size());
        assertEquals("p5", marks.get(0).title);
    }

    @Test
    public void theAnnotationFileGoesUpWhenNewerHereAndComesDownWhenNewerInTheCloud() throws Exception {
        // This relative path is used both locally, under getAppFilePath(), and on the server
        // through cloud().
        String fdfPath = PepApp.getUploadBookPath(BOOK) + BOOK + ".fdf";
        File local = new File(PepApp.getAppFilePath() + fdfPath);
        local.getParentFile().mkdirs();
        Files.write(local.toPath(), "annotations v1".getBytes(StandardCharsets.UTF_8));

        sync();
        // With only a local fdf present, the codes come in exactly this order before "all", and
        // the assertion fixes that order.
        assertEquals(events.toString(), List.of("102", "103", "100", "101", "all"), events);
        assertEquals("annotations v1", new String(Files.readAllBytes(cloud(fdfPath).toPath()), StandardCharsets.UTF_8));

        // another device uploaded a later copy: the local one is older than the cloud's list says
        Files.write(cloud(fdfPath).toPath(), "annotations v2".getBytes(StandardCharsets.UTF_8));
        // Backdating by 24 * 3600_000 = 86,400,000 ms puts the local copy a day behind the cloud
        // listing, so the next sync downloads.
        local.setLastModified(System.currentTimeMillis() - 24 * 3600_000L);
        sync();
        // The test waits for code 101 before it reads the local file, since the download can
        // finish after the sync reports its end.
        ReaderStandIn.waitFor(() -> events.contains("101"), "the fdf download");
        assertEquals("annotations v2", new String(Files.readAllBytes(local.toPath()), StandardCharsets.UTF_8));

        // the cloud list gives the local file's time written another way (with a fraction of a
        // second): the same time, so nothing moves and the sync still ends
        String sameTime = DateUtils.getYmdhms(local.lastModified()) + ".0";
        // Rewrites the cloud's annotation list with one entry whose lastModifyTime is the local
        // file's time as DateUtils formats it, followed by ".0".
        Files.write(cloud(PepApp.getUploadBookPath(BOOK) + "TextBookAnnot.json").toPath(),
                ("[{\"fdfName\":\"" + BOOK + ".fdf\",\"lastModifyTime\":\"" + sameTime + "\"}]").getBytes(StandardCharsets.UTF_8));
        sync();
        assertTrue(events.toString(), events.containsAll(List.of("101", "all")));
        // The cloud copy still holds v2, so the equal times caused no upload.
        assertEquals("annotations v2", new String(Files.readAllBytes(cloud(fdfPath).toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void anUnreachableServiceEndsTheSyncWithAnError() throws Exception {
        // Stopping the server before the sync makes every request fail.
        server.stop();
        sync();
        assertTrue(events.toString(), events.contains("failed"));
        assertFalse(events.contains("all"));
        // No per-type success is reported before the failure either.
        assertFalse(events.contains("100"));
    }
}
