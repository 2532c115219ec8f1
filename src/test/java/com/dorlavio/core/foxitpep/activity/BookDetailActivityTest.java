/*
 * Drives BookDetailActivity under Robolectric against a StubServer. Before any screen opens, each
 * test starts the server, points PepApp at its base URL, waits for sign-in and binds the file
 * downloader. The first test checks the detail fields and the cover images. It then works the
 * download-choice and chapter dialogs and checks on disk that only the chosen PDF and chapter were
 * written. The second test checks that a refused activation code closes the dialog and leaves the
 * button as it was. Download progress reaches both tests through the listener set in setUp, which
 * records every status in one shared list.
 */
package com.dorlavio.core.foxitpep.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.dorlavio.core.foxitpep.PepApp;
import com.dorlavio.core.foxitpep.R;
import com.dorlavio.core.foxitpep.fragment.SectionListDialogFragment;
import com.dorlavio.core.foxitpep.fragment.SelectDownloadDialogFragment;
import com.dorlavio.core.foxitpep.manager.BookDownLoadManager;
import com.dorlavio.core.foxitpep.manager.downloadcallable.BookDownloadCallable;
import com.dorlavio.core.foxitpep.manager.downloadcallable.BookUnZipCallable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import standin.Downloads;
import standin.StandIn;
import standin.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "large")
public class BookDetailActivityTest {
    /**
     * The book id is used both as the intent extra and as the folder and file name under the
     * resource root, so the paths built in section() and in the PDF check follow from it.
     */
    private static final String MATH = "tb_math_7a";

    private StubServer server;
    /**
     * Synchronized because the download listener adds to it while waitMain reads it with contains,
     * and the two need not run on the same thread.
     */
    private final List<Integer> statuses = Collections.synchronizedList(new ArrayList<>());

    @Before
    public void setUp() throws Exception {
        server = StandIn.start();
        Application app = RuntimeEnvironment.getApplication();
        PepApp.init(app, "test-key", server.baseUrl());
        // Blocks until PepApp reports sign-in, so the activity's requests are made with a session
        // in place.
        StandIn.waitFor(PepApp::isLogin, "the sign-in");
        Downloads.bindFileDownloader(app);
        // Puts a fresh manager into the singleton holder, so listeners and state from an earlier
        // test do not carry over. This must happen before getInstance on the next line.
        BookDownLoadManager.InnerObject.single = new BookDownLoadManager();
        // Only the status argument is kept; id, progress, speed, total and error are ignored.
        BookDownLoadManager.getInstance().setOnDownloadListener((id, progress, speed, status, total, e) -> statuses.add(status));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Builds the activity through setup, which runs create, start and resume, then polls until the
     * title is filled in, which marks the detail response as bound to the views.
     */
    private BookDetailActivity open(String bookId) throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BookDetailActivity.class).putExtra("book_id", bookId);
        BookDetailActivity activity = Robolectric.buildActivity(BookDetailActivity.class, intent).setup().get();
        Downloads.waitMain(() -> activity.bookTitle.getText().length() > 0, "the detail");
        return activity;
    }

    /**
     * For example, section(2) gives root/resource/pub_cloud/21/tb_math_7a/tb_math_7a_s2, the
     * unzipped chapter folder; the whole-book PDF lives under pub_cloud/51 instead.
     */
    private File section(int i) {
        return new File(PepApp.getRootPath() + "/resource/pub_cloud/21/" + MATH + "/" + MATH + "_s" + i);
    }

    @Test
    public void showsTheDetailAndImagesThenFetchesOnlyTheChosenSections() throws Exception {
        BookDetailActivity activity = open(MATH);
        assertEquals("数学七年级上册", activity.bookTitle.getText().toString());
        assertEquals("编著：示例编写组", activity.bookEdition.getText().toString());
        // The pattern accepts a number with an optional decimal part followed by B or KB, such as
        // "300B" or "12.5KB", so only the label and the unit are fixed.
        assertTrue(activity.bookSize.getText().toString().matches("课本大小：\\d+(\\.\\d+)?K?B"));
        assertTrue(activity.resSize.getText().toString().matches("资源大小：\\d+(\\.\\d+)?K?B"));
        Downloads.waitMain(() -> activity.publisher.getText().length() > 0, "the publisher");
        assertEquals("出版社：示例教育出版社", activity.publisher.getText().toString());
        // the tablet images: each slot gets its own URL and loses its placeholder
        Downloads.waitMain(() -> java.util.Arrays.stream(activity.coverUrls).allMatch(java.util.Objects::nonNull), "the images");
        assertTrue(activity.coverUrls[0].endsWith("/cover.png") && activity.coverUrls[3].endsWith("/body3.png"));
        for (View image : new View[]{activity.bookShow, activity.bookOne, activity.bookTwo, activity.bookThree, activity.bookFore}) {
            // A null background shows that the placeholder was cleared once the image arrived.
            assertNull(image.getBackground());
        }

        // 'by section' from the download choice fetches the PDF alone
        activity.downloadButton.performClick();
        // Idling the main looper lets the dialog's fragment transaction commit; without it,
        // findFragmentByTag would return null.
        shadowOf(activity.getMainLooper()).idle();
        SelectDownloadDialogFragment choice = (SelectDownloadDialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("SelectDownloadDialogFragment");
        choice.getView().findViewById(R.id.tv_download_section).performClick();
        Downloads.waitMain(() -> statuses.contains(BookDownloadCallable.BOOK_DOWN_COMPLETE), "the PDF");
        assertTrue(new File(PepApp.getRootPath() + "/resource/pub_cloud/51/" + MATH + ".pdf").isFile());
        // No chapter folder exists, so the by-section choice fetched the PDF and nothing else.
        assertFalse(section(1).exists());

        // more chapters: the chosen second chapter alone is fetched and unzipped
        activity.moreChapterButton.performClick();
        shadowOf(activity.getMainLooper()).idle();
        SectionListDialogFragment more = (SectionListDialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("SectionListDialogFragment");
        // The chapter list loads asynchronously, so the test waits for the three chapters before
        // touching any rows.
        Downloads.waitMain(() -> more.sections.size() == 3, "the chapters");
        RecyclerView rows = more.getView().findViewById(R.id.rv_sections);
        // Forces a measure and layout pass on the dialog's list, since
        // findViewHolderForAdapterPosition only finds holders for rows that have been laid out.
        rows.measure(600, 1200);
        rows.layout(0, 0, 600, 1200);
        // Adapter position 1 is the second chapter, which is why section(2) is the folder expected
        // below.
        rows.findViewHolderForAdapterPosition(1).itemView.performClick();
        Downloads.waitMain(() -> more.getSelectedSections().size() == 1, "the choice");
        more.getView().findViewById(R.id.tv_section_download).performClick();
        // Completion is read from the unzip status, not the download status, because the chapter
        // is only usable once it has been extracted.
        Downloads.waitMain(() -> statuses.contains(BookUnZipCallable.BOOK_DOWN_UNZIP_COMPLETE), "the section");
        assertTrue(new File(section(2), "index.html").isFile());
        // The neighbouring chapters stay absent, so only the selected row was fetched.
        assertFalse(section(1).exists());
        assertFalse(section(3).exists());
    }

    @Test
    public void anActivationCodeIsRefusedWithTheServiceMessage() throws Exception {
        BookDetailActivity activity = open("tb_english_7a");
        // its publication date is shorter than "yyyy-MM-dd"
        assertEquals("发布时间:2024.9.1", activity.publishedTime.getText().toString());
        // Waits for the button text to become "激活", which is what sends the click below to the
        // activation dialog rather than to a download.
        Downloads.waitMain(() -> "激活".contentEquals(activity.downloadButton.getText()), "the activation button");
        activity.downloadButton.performClick();
        assertTrue(activity.activationDialog.isShowing());
        ((EditText) activity.activationDialog.findViewById(R.id.et_activation_code)).setText("WXYZ-0000");
        activity.activationDialog.findViewById(R.id.btn_activation_positive).performClick();
        // The dialog stays open until the server answers, so the test waits for it to close before
        // reading the toast.
        Downloads.waitMain(() -> !activity.activationDialog.isShowing(), "the refusal");
        assertEquals("激活码无效", ShadowToast.getTextOfLatestToast());
        // After the refusal the button keeps its activation text.
        assertEquals("激活", activity.downloadButton.getText().toString());
    }
}
