/*
 * Exercises DTDbUtil on a database opened before each test. Book download records, id-to-URL rows
 * and config rows are written, read back, updated and deleted. delEbookSoDelAllDb is checked to
 * clear one book's rows, folders and size setting while another book's record stays. The expected
 * counts assume no earlier rows for ids 1001 and 1002. A last test checks DTUtils' text splitting
 * on a view with no layout.
 */
package com.dorlavio.dtedu.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.dorlavio.dtedu.bean.DTEBookConfigBean;
import com.dorlavio.dtedu.bean.DTEbookDownLoadBean;
import com.dorlavio.dtedu.bean.DTEbookIdsUrlBean;
import com.dorlavio.dtedu.opensourceframework.utilcode.util.SPUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Arrays;
import java.util.List;

/** The database keeps and returns what DTDbUtil writes; deleting a book removes all it left. */
@RunWith(RobolectricTestRunner.class)
public class DTDbUtilTest {

    @Before
    public void setUp() {
        // Every DTDbUtil call in each test goes through the database opened here on the
        // Robolectric application.
        DTDbUtil.initDatabase(RuntimeEnvironment.getApplication());
    }

    @Test
    public void keepsAndReturnsWhatItWrites() {
        DTDbUtil.insertEbook(new DTEbookDownLoadBean("1001", DTConstantsUtil.DOWNLOADING));
        DTDbUtil.insertEbook(new DTEbookDownLoadBean("1002", DTConstantsUtil.DOWNLOAD_SUCCESS));
        DTEbookDownLoadBean book = DTDbUtil.queryEbookById("1001");
        book.status = DTConstantsUtil.DOWNLOAD_PAUSE;
        // The bean fetched for 1001 is changed and written back. The later query gives the paused
        // status and the total stays 2, so updateEbook replaces the row instead of adding one.
        DTDbUtil.updateEbook(book);

        assertEquals(DTConstantsUtil.DOWNLOAD_PAUSE, DTDbUtil.queryEbookById("1001").status);
        assertEquals("1002", DTDbUtil.queryEbookByStatus(DTConstantsUtil.DOWNLOAD_SUCCESS).get(0).ebook_id);
        assertEquals(2, DTDbUtil.queryAllEbook().size());
        assertNull(DTDbUtil.queryEbookById("9999"));

        DTDbUtil.insertIdsUrl(Arrays.asList(new DTEbookIdsUrlBean("1001", "v1", "/app/video/v1/index.m3u8"),
                new DTEbookIdsUrlBean("1001", "a1", "/app/audio/a1.mp3"), new DTEbookIdsUrlBean("1002", "v1", "/v.m3u8")));
        // Both books use json id v1 here, so the lookup returns two rows, and the first is
        // expected to be the first one inserted.
        List<DTEbookIdsUrlBean> v1 = DTDbUtil.queryIdsUrlsByJsonId("v1");
        assertEquals(2, v1.size());
        assertEquals("/app/video/v1/index.m3u8", v1.get(0).url);
        // By book id, 1001 has its video and audio rows; the v1 row of 1002 is not counted.
        assertEquals(2, DTDbUtil.queryAllIdsUrl("1001").size());

        DTDbUtil.insertEbookConfigBean(new DTEBookConfigBean("1001", DTConstantsUtil.PAGES_CONFIGPATH));
        DTDbUtil.insertEbookConfigBean(new DTEBookConfigBean("1001", DTConstantsUtil.MENU_CONFIG));
        assertEquals(DTConstantsUtil.MENU_CONFIG, DTDbUtil.queryEbookConfig("1001", DTConstantsUtil.MENU_CONFIG).url);
        // Deletes by book id and url together: the MENU_CONFIG row goes, and the PAGES_CONFIGPATH
        // row of the same book stays.
        DTDbUtil.deleteEbookConfigWithEbookIdAndUrl("1001", DTConstantsUtil.MENU_CONFIG);
        assertNull(DTDbUtil.queryEbookConfig("1001", DTConstantsUtil.MENU_CONFIG));
        assertEquals("1001", DTDbUtil.queryEbookConfig("1001", DTConstantsUtil.PAGES_CONFIGPATH).ebook_id);
    }

    @Test
    public void deletingABookRemovesItsRecordsFilesAndSettings() {
        DTUtils.initAppFile();
        assertTrue(new File(DTConstantsUtil.EBOOK_FILEPATH).isDirectory());
        assertTrue(new File(DTConstantsUtil.EBOOK_FILEPATH_UPDATA).isDirectory());
        assertTrue(new File(DTConstantsUtil.CACHE_PATH).isDirectory());
        assertTrue(new File(DTConstantsUtil.DTCD_FILEPATH).isDirectory());
        File files = new File(DTConstantsUtil.EBOOK_FILEPATH + "1001/app/data");
        File update = new File(DTConstantsUtil.EBOOK_FILEPATH_UPDATA + "1001");
        // mkdirs gives false for a folder that already exists, so this also requires that no
        // folders are left over for book 1001.
        assertTrue(files.mkdirs() && update.mkdirs());
        DTDbUtil.insertEbook(new DTEbookDownLoadBean("1001", DTConstantsUtil.DOWNLOAD_SUCCESS));
        DTDbUtil.insertEbook(new DTEbookDownLoadBean("1002", DTConstantsUtil.DOWNLOAD_SUCCESS));
        DTDbUtil.insertIdsUrl(Arrays.asList(new DTEbookIdsUrlBean("1001", "v1", "/v.m3u8")));
        DTDbUtil.insertEbookConfigBean(new DTEBookConfigBean("1001", DTConstantsUtil.CATALOGUE));
        SPUtils.getInstance().put("1001_dt_book_dir_size", 12);

        assertTrue(DTDbUtil.delEbookSoDelAllDb("1001"));

        assertNull(DTDbUtil.queryEbookById("1001"));
        // Book 1002 was inserted alongside and must be untouched, so one record is left.
        assertEquals(1, DTDbUtil.queryAllEbook().size());
        assertTrue(DTDbUtil.queryAllIdsUrl("1001").isEmpty());
        assertNull(DTDbUtil.queryEbookConfig("1001", DTConstantsUtil.CATALOGUE));
        assertFalse(new File(DTConstantsUtil.EBOOK_FILEPATH + "1001").exists());
        assertFalse(update.exists());
        // getInt gives -1 for a missing key, so the delete removed the size setting written above.
        assertEquals(-1, SPUtils.getInstance().getInt("1001_dt_book_dir_size"));
    }

    @Test
    public void textOnAViewNotYetLaidOutIsSplitOneCharacterALine() {
        TextView view = new TextView(RuntimeEnvironment.getApplication());
        view.setText("课本");
        // The view has never been laid out, so its width is zero, and the two-character text comes
        // back one character a line, joined by a newline.
        assertEquals("课\n本", DTUtils.INSTANCE.autoSplitText(view));
    }
}
