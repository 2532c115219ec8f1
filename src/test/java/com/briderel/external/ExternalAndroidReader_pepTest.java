package com.briderel.external;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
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

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
        helper.m_ExternalReader_types.put("1002", 1);
        PepPackage.hostRedirect = server.baseUrl();
    }

    @After
    public void tearDown() {
        PepPackage.hostRedirect = null;
        server.stop();
    }

    public static void installReader(int versionCode) {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.peplibrary";
        info.versionCode = versionCode;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** Runs the main looper until the app starts an activity. */
    static Intent nextStarted(Application app) throws InterruptedException {
        long end = System.currentTimeMillis() + 20_000;
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedActivity()) == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        return intent;
    }

    private BookInf book(String id) {
        BookInf b = new BookInf();
        b.put("bookID", id);
        b.dump();
        return helper.application_helper_ext.BookInf_BookID2BookInf_get(id);
    }

    @Test
    public void downloadsPackagesPastRefusedRightsAndLaunchesReader() throws Exception {
        installReader(2);
        BookInf b = book("1002");
        b.Book_Download_Start();

        Intent launch = nextStarted(app);
        assertNotNull(launch);
        assertEquals("com.wawayaya.ui.PepLibraryActivity", launch.getComponent().getClassName());
        assertEquals(1002L, launch.getLongExtra("bookId", 0));
        assertEquals("token-u1", launch.getStringExtra("token"));
        String dir = helper.BookData_dir_install("1002");
        assertEquals(dir, launch.getStringExtra("bookPath"));
        assertTrue(new File(dir, "part1/page1.txt").isFile());
        assertTrue(new File(dir, "part2/page1.txt").isFile());
        assertEquals(16, b.getBookStatus());
        assertTrue(server.received("readerbridge").contains("rights check of book 1002: refused"));

        // installed: the reader starts at once
        b.Book_ExternalReader_Launch(app);
        assertEquals(1002L, shadowOf(app).getNextStartedActivity().getLongExtra("bookId", 0));
    }

    @Test
    public void missingOrOldReaderTakesInstallPath() throws Exception {
        BookInf b = book("1002");
        for (int version : new int[] {-1, 1}) {
            if (version > 0) installReader(version);
            b.Book_ExternalReader_Launch(app);
            Intent install = shadowOf(app).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, install.getAction());
            assertEquals("application/vnd.android.package-archive", install.getType());
            assertEquals("content", install.getData().getScheme());
            assertNull(shadowOf(app).getNextStartedActivity());
        }
        assertTrue(server.received("readerbridge").isEmpty());
    }
}
