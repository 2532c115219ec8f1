/*
 * Tests how BookInf hands a book to the external reader app. A reader package with a chosen
 * version code is registered in Robolectric's package manager, and the test then reads the intents
 * that the app starts and the requests the stub server logs. The download path and the launch path
 * are checked separately: a refused download, a launch of an installed book, and the install
 * intent shown when the reader is missing or too old. installReader is public and static so the rj
 * test can reuse it.
 */
package com.briderel.external;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.briderel.app.Application_helper;
import com.briderel.app.Application_hnszjc;
import com.briderel.app.BookInf;
import com.soubw.jarlibrary.PepPackage;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.StandIn;
import standin.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ExternalAndroidReader_pepTest {
    private StubServer server;
    private Application_helper helper;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = StandIn.start();
        app = RuntimeEnvironment.getApplication();
        helper = Application_hnszjc.init(app);
        helper.m_strUID = "u1";
        helper.m_strPepToken = "token-u1";
        // Both tests use book 1002, which has an entry in this map; that entry decides how the
        // book is downloaded and launched.
        helper.m_ExternalReader_types.put("1002", 1);
        PepPackage.hostRedirect = server.baseUrl();
    }

    @After
    public void tearDown() {
        PepPackage.hostRedirect = null;
        server.stop();
    }

    /**
     * Only the package name and the version code are filled in, which is what the launch code
     * looks at.
     */
    public static void installReader(int versionCode) {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.peplibrary";
        info.versionCode = versionCode;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** Runs the main looper until the app shows a toast. */
    static String nextToast() throws InterruptedException {
        // After 20 seconds the method returns null, and a caller's startsWith call would then
        // throw.
        long end = System.currentTimeMillis() + 20_000;
        while (ShadowToast.getTextOfLatestToast() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * The record holds only the book ID, so it has no package or version data of its own.
     */
    private BookInf book(String id) {
        BookInf b = new BookInf();
        b.put("bookID", id);
        b.dump();
        return helper.BookInf_BookID2BookInf_get(id);
    }

    @Test
    public void refusedRightsLeaveTheBookUninstalledAndAnInstalledOneOpensInTheReader() throws Exception {
        installReader(2);
        BookInf b = book("1002");
        b.Book_Download_Start();

        // The toast is only shown after both refused requests have run.
        assertTrue(nextToast().startsWith("获取下载路径失败"));
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(0, b.getBookStatus() & 0x10);
        // List.of equality checks both the order of the requests and that there were only these
        // two; unlike the rj path, this one goes on to ask for the package list.
        assertEquals(List.of("rights check of book 1002: refused", "package list of book 1002: refused"),
                server.received("readerbridge"));

        // a book installed on the device opens in the reader at once
        b.setBookStatus(16);
        // Because status 16 is set, the reader opens at once without a download.
        b.Book_ExternalReader_Launch(app);
        Intent launch = shadowOf(app).getNextStartedActivity();
        assertEquals("com.wawayaya.ui.PepLibraryActivity", launch.getComponent().getClassName());
        // The book ID is sent as a long, so "1002" becomes 1002L.
        assertEquals(1002L, launch.getLongExtra("bookId", 0));
        assertEquals("token-u1", launch.getStringExtra("token"));
        // The reader is given the install folder, not the package archive.
        assertEquals(helper.BookData_dir_install("1002"), launch.getStringExtra("bookPath"));
    }

    @Test
    public void missingOrOldReaderTakesInstallPath() throws Exception {
        BookInf b = book("1002");
        // A value of −1 means no reader is installed; 1 installs a reader older than the accepted
        // version 2.
        for (int version : new int[] {-1, 1}) {
            if (version > 0) installReader(version);
            b.Book_ExternalReader_Launch(app);
            Intent install = shadowOf(app).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, install.getAction());
            assertEquals("application/vnd.android.package-archive", install.getType());
            assertEquals("content", install.getData().getScheme());
            // Exactly one activity is started on each pass, so the install intent is not followed
            // by a launch.
            assertNull(shadowOf(app).getNextStartedActivity());
        }
        // Neither case reaches the server.
        assertTrue(server.received("readerbridge").isEmpty());
    }
}
