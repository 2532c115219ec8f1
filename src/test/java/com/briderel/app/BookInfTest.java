/*
 * Tests how BookInf stores a book record and takes it through download, install and delete against
 * a stub HTTP server. Each test writes a record and then works on the instance that the
 * application helper returns for that ID. Download and install finish on other threads, so the
 * tests poll with StandIn.waitFor on the saved JSON file, on the object's status bits or on the
 * file system. The helper's path methods tell each test where the package file, the record file
 * and the install folder are.
 */
package com.briderel.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.uzuz.util.FileUtilities;
import com.uzuz.util.Zip;

import java.io.File;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandIn;
import standin.StubServer;

@RunWith(RobolectricTestRunner.class)
public class BookInfTest {
    private StubServer server;
    private Application_helper helper;

    @Before
    public void setUp() throws Exception {
        server = StandIn.start();
        helper = Application_hnszjc.init(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Saves the record first so the helper can load it by ID, and then returns the helper's
     * instance, which is the one the download code updates.
     */
    private BookInf book(String id) {
        BookInf b = new BookInf();
        b.put("bookID", id);
        b.put("bookTitle", "Book " + id);
        b.put("bookURL", server.baseUrl() + "/readerbridge/books/" + id + ".zip");
        b.put("last_bookPackageID", "1");
        b.put("last_bookMD5", "m1");
        b.dump();
        return helper.BookInf_BookID2BookInf_get(id);
    }

    /**
     * Returns −1 when the file is missing or can't be parsed, so a polling condition stays false
     * and doesn't throw.
     */
    private static int savedStatus(String path) {
        try {
            return new JSONObject(FileUtilities.readString(path)).getInt("bookStatus");
        } catch (Exception e) {
            return -1;
        }
    }

    @Test
    public void savesAndReloadsWithoutTransientBits() {
        BookInf saved = book("1001");
        // The status is 26 (bits 2, 8 and 16), and after the reload only 16 is left, because bits
        // 2 and 8 are not persisted.
        saved.setBookStatus(2 | 8 | 16);
        assertEquals(0, saved.dump());

        BookInf loaded = new BookInf();
        assertEquals(0, loaded.load("1001"));
        assertEquals("Book 1001", loaded.getString("bookTitle", null));
        assertEquals(16, loaded.getBookStatus());
        // Loading an ID that was never saved returns this nonzero code instead of 0.
        assertEquals(1002010, new BookInf().load("4040"));
    }

    @Test
    public void downloadsInstallsAndDeletes() throws Exception {
        BookInf b = book("1001");
        assertTrue(b.HasNewVersion());
        b.Book_Download_Start();
        String infPath = helper.BookInf_path("1001");
        // The test polls the saved file and not the object, which proves the installed status
        // reached disk.
        StandIn.waitFor(() -> savedStatus(infPath) == 16, "installed and saved");

        File dir = new File(helper.BookData_dir_install("1001"));
        assertTrue(new File(dir, "pages/page1.txt").isFile());
        // The package archive is deleted once it has been unpacked.
        assertFalse(new File(helper.BookData_path("1001")).exists());
        assertEquals(16, b.getBookStatus());
        assertFalse(b.HasNewVersion());

        b.Book_Delete();
        // The record file is gone as soon as Book_Delete returns, but the install folder is
        // removed later, so the test waits for it.
        assertFalse(new File(infPath).exists());
        StandIn.waitFor(() -> !dir.exists(), "install folder removed");
    }

    @Test
    public void resumesPartialPackageAndFailsOnMissingOne() throws Exception {
        BookInf b = book("1002");
        // Marking package 1 as downloading lets the 40-byte head written below count as a partial
        // download of that same package.
        b.put("downloading_bookPackageID", "1");
        b.put("downloading_bookMD5", "m1");
        File zip = new File(server.dataDir, "readerbridge/books/1002.zip");
        byte[] head = java.util.Arrays.copyOf(java.nio.file.Files.readAllBytes(zip.toPath()), 40);
        FileUtilities.Dir_Create(new File(helper.BookData_path("1002")).getParent());
        java.nio.file.Files.write(new File(helper.BookData_path("1002")).toPath(), head);
        b.Book_Download_Start();
        StandIn.waitFor(() -> b.getBookStatus() == 16, "installed");
        // The download resumes from byte 40 instead of fetching the whole archive again.
        assertTrue(server.received("readerbridge").contains("package 1002.zip bytes=40-"));

        BookInf missing = book("4040");
        missing.Book_Download_Start();
        // The test waits for bit 2 to clear, and the status must then be fully 0 with no install
        // folder left behind.
        StandIn.waitFor(() -> (missing.getBookStatus() & 2) == 0, "download ended");
        assertEquals(0, missing.getBookStatus());
        assertFalse(new File(helper.BookData_dir_install("4040")).exists());
    }

    @Test
    public void badPackageIsDeletedAndResetForNewDownload() throws Exception {
        BookInf b = book("1001");
        // Text that isn't a zip is placed where the package goes, so the install fails.
        FileUtilities.writeString(helper.BookData_path("1001"), "not a zip");
        b.Book_Install();
        StandIn.waitFor(() -> b.getErrorCode() == Zip.ERROR_BAD_PACKAGE, "install failed");
        StandIn.waitFor(() -> !new File(helper.BookData_path("1001")).exists(), "package deleted");
        // A status of 0 means the book counts as not downloaded, so a new download can start.
        assertEquals(0, b.getBookStatus());
        assertTrue(b.getErrorString().endsWith("数据包MD5不匹配,请重新下载"));
    }
}
