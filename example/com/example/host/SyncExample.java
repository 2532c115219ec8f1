/*
 * Drives the textbook SDK end to end under Robolectric. run signs in if needed and downloads one
 * book, then writes a resource row, a mark row and an annotation file and syncs them up. It then
 * wipes the SDK's root folder and tables, downloads and syncs again to pull everything back, and
 * opens MyResourceFragment inside ReaderScreen to add an album picture as a named resource and
 * delete a row. Last, it syncs against a server that has been stopped. Every wait goes through
 * waitFor, which idles the main looper between polls, and sync keeps its listener attached for one
 * call only.
 */
package com.example.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.pdf.support.PepApiService;

import com.dorlavio.core.foxitpep.PepApp;
import com.dorlavio.core.foxitpep.R;
import com.dorlavio.core.foxitpep.db.BookDao;
import com.dorlavio.core.foxitpep.db.BookDataBase;
import com.dorlavio.core.foxitpep.db.model.Book;
import com.dorlavio.core.foxitpep.db.model.Mark;
import com.dorlavio.core.foxitpep.db.model.Resource;
import com.dorlavio.core.foxitpep.fragment.CommonDialogFragment;
import com.dorlavio.core.foxitpep.fragment.MyResourceFragment;
import com.dorlavio.core.foxitpep.fragment.SwitchDialogFragment;
import com.dorlavio.core.foxitpep.manager.BookDownLoadManager;
import com.dorlavio.core.foxitpep.manager.BookSynManager;
import com.dorlavio.core.foxitpep.util.DateUtils;
import com.dorlavio.core.foxitpep.util.FileUtil;
import com.dorlavio.core.foxitpep.util.PEPPdfUtils;
import com.dorlavio.core.foxitpep.view.CustomDragView;
import com.dorlavio.core.foxitpep.view.InputTextDilaog;
import com.dorlavio.core.foxitpep.view.PEPZalteroView;
import com.dorlavio.core.libnet.PEPHttpManager;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import standin.Downloads;
import standin.StubServer;

/**
 * One downloaded book (BookDownLoadManager) synced from one device folder to the stand-in and back into a
 * fresh folder (resource, mark, annotation file), a sync against an unreachable service, and the
 * my-resources panel over the book's pages (list, a picture from the album named as a resource,
 * delete).
 */
final class SyncExample {
    /**
     * The book id every step keys on: the download, the rows written, the sync and the server's
     * resource listing.
     */
    static final String BOOK = "tb_math_7a";

    private SyncExample() {
    }

    /** The host's reader screen: the book's pages with the resources panel in a draggable box over them. */
    public static class ReaderScreen extends FragmentActivity {
        PEPZalteroView pages;
        FrameLayout panelBox;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            FrameLayout root = new FrameLayout(this);
            pages = new PEPZalteroView(this);
            root.addView(pages);
            CustomDragView drag = new CustomDragView(this);
            panelBox = new FrameLayout(this);
            // The panel is added later by container id, so the box needs an id that is already in
            // the view hierarchy when commitNow runs.
            panelBox.setId(View.generateViewId());
            drag.addView(panelBox, new FrameLayout.LayoutParams(600, 800));
            root.addView(drag, new FrameLayout.LayoutParams(600, 800));
            setContentView(root);
        }

        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            // Results delivered to the activity, such as the album picture that run feeds back
            // through receiveResult, are passed to every attached fragment; without this loop
            // MyResourceFragment would never receive the picked Uri.
            for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    static void run(HostActivity host, StubServer server) throws Exception {
        // Signs in only if no session exists yet, so an earlier sign-in in the same process is
        // reused; the wait is needed because isLogin turns true only some time after init returns.
        if (!PepApp.isLogin()) {
            PepApp.init(host.getApplication(), "example-app-key", server.baseUrl());
            waitFor(PepApp::isLogin, "the textbook sign-in");
        }
        // Robolectric starts no service by itself: FileDownloader's is handed to bindService
        Downloads.bindFileDownloader(host.getApplication());
        BookDataBase db = PepApp.getBookDataBase();
        String user = PepApp.getCurrentUserId();
        // Downloads the book unless the database already records it as present; the returned path
        // is reassigned after the wipe and later opened in the page view.
        String pdf = downloadBook();

        // device A: a picture on page 3, a mark on page 5, the reader's annotation file
        Resource photo = new PEPPdfUtils().getResResource(BOOK, "课堂照片", Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888), 2);
        db.getResourceDao().insertResource(photo);
        Mark mark = new Mark();
        mark.userId = user;
        mark.bookId = BOOK;
        mark.pageIndex = 4;
        mark.title = "第5页 例题";
        mark.sModifyTime = DateUtils.getYmdhms(System.currentTimeMillis());
        db.getMarkDao().insertMarks(mark);
        // The annotation file lives in the book's upload folder under the app files path; after
        // the folder is wiped below, this same path is read again to show the file came back from
        // the service.
        File fdf = new File(PepApp.getAppFilePath() + PepApp.getUploadBookPath(BOOK) + BOOK + ".fdf");
        Files.write(fdf.toPath(), "%FDF-1.2 annotations of device A".getBytes(StandardCharsets.UTF_8));
        // The printed text is the listener's events in arrival order: each finished part's type
        // number, then all done or failed.
        System.out.println("[host] sync from device A: " + sync());
        // list walks the server's data folder for this book's upload path, showing what the upload
        // wrote on the server side.
        System.out.println("[host] the service lists " + cloudResources() + " resource(s) for " + BOOK + "; the user's folder holds "
                + list(new File(server.dataDir, "textbook/" + PepApp.getUploadBookPath(BOOK))));

        // device B: the same user in a fresh folder
        FileUtil.deleteFile(new File(PepApp.getRootPath()));
        db.clearAllTables();
        pdf = downloadBook();
        System.out.println("[host] sync into a fresh folder: " + sync());
        // The resource row can exist before its file has arrived, so the wait holds until the
        // first row reports STATE_SUCESS rather than merely existing.
        waitFor(() -> {
            List<Resource> rows = db.getResourceDao().getMyeResourceList(user, BOOK);
            return !rows.isEmpty() && Resource.ResourceType.STATE_SUCESS.equals(rows.get(0).resourceStatus);
        }, "the resource file");
        Resource back = db.getResourceDao().getMyeResourceList(user, BOOK).get(0);
        // The size comes from the row's relative filePath under the app files path, so a nonzero
        // length shows the picture's bytes were written back.
        System.out.println("[host] back down: resource \"" + back.resourceName + "\" (" + new File(PepApp.getAppFilePath() + back.filePath).length()
                + " bytes), mark \"" + db.getMarkDao().getMarks(user, BOOK).get(0).title + "\", annotation file \""
                + new String(Files.readAllBytes(fdf.toPath()), StandardCharsets.UTF_8) + "\"");

        // the resources panel over page 3 (the user has allowed the camera and storage)
        shadowOf(host.getApplication()).grantPermissions(android.Manifest.permission.CAMERA, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // setup takes the activity through create, start and resume, so pages and panelBox exist
        // before the document is opened.
        ReaderScreen screen = Robolectric.buildActivity(ReaderScreen.class).setup().get();
        screen.pages.openDocument(pdf);
        // The last argument is the page index: 2 is page 3, as the comment above counts pages.
        MyResourceFragment panel = new MyResourceFragment(screen.pages, BOOK, 2);
        screen.getSupportFragmentManager().beginTransaction().add(screen.panelBox.getId(), panel).commitNow();
        // Runs whatever the newly attached fragment posted to the main looper before its list is
        // read.
        idle();
        System.out.println("[host] panel on page 3 lists " + names(panel));
        panel.tvBuild.performClick();
        idle();
        SwitchDialogFragment choice = (SwitchDialogFragment) screen.getSupportFragmentManager().findFragmentByTag("SwitchDialogFragment");
        choice.findViewById(R.id.tv_switch_second).performClick();
        // The second option of the SwitchDialogFragment starts an activity for result; the shadow
        // returns the intent it was started with, so the result below can be matched to that
        // request.
        Intent asked = shadowOf(screen).getNextStartedActivityForResult().intent;
        File picture = new File(screen.getCacheDir(), "blackboard.png");
        // A real file is made from a bundled drawable in the cache folder so the Uri handed back
        // points at readable bytes.
        try (InputStream in = screen.getResources().openRawResource(R.drawable.ic_res_formart_file)) {
            Files.copy(in, picture.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        // FileProvider refuses a file unless this authority matches a provider declared for the
        // package, so the suffix must agree with that declaration.
        Uri uri = FileProvider.getUriForFile(screen, screen.getPackageName() + ".pep.fileprovider", picture);
        // The result reaches ReaderScreen.onActivityResult, which forwards it to the panel; idle
        // then lets the panel show the name dialog looked up next.
        shadowOf(screen).receiveResult(asked, Activity.RESULT_OK, new Intent().setData(uri));
        idle();
        InputTextDilaog name = (InputTextDilaog) screen.getSupportFragmentManager().findFragmentByTag("InputTextDilaog");
        ((EditText) name.findViewById(R.id.et_input)).setText("黑板板书");
        name.findViewById(R.id.tv_input_ok).performClick();
        idle();
        System.out.println("[host] the album's picture is a named resource: panel lists " + names(panel));
        // Delete mode first, then the delete button on the first row, then the left button of the
        // confirmation dialog; each click is followed by idle so the next view or dialog exists
        // before it is looked up.
        panel.tvDelete.performClick();
        idle();
        panel.rvMyresource.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_delete_res).performClick();
        idle();
        ((CommonDialogFragment) screen.getSupportFragmentManager().findFragmentByTag("CommonDialogFragmentRes"))
                .findViewById(R.id.tv_left).performClick();
        // Success is judged by the database row count rather than the panel, and the panel list
        // and server count are printed only once one row remains.
        waitFor(() -> db.getResourceDao().getMyeResourceList(user, BOOK).size() == 1, "the delete");
        System.out.println("[host] deleted \"" + back.resourceName + "\": panel lists " + names(panel) + ", the service lists "
                + cloudResources() + " resource(s)");

        // an unreachable service: the sync ends with an error
        String base = PepApp.getBaseUrl();
        // A second server with an empty temporary data folder gives the SDK somewhere to sign in.
        StubServer gone = StubServer.start(0, Files.createTempDirectory("standin-gone").toFile());
        PepApp.init(host.getApplication(), "example-app-key", gone.baseUrl());
        waitFor(PepApp::isLogin, "the sign-in on the second stand-in");
        // Stopped only after isLogin is true, which leaves the SDK signed in with nothing
        // answering, so the sync below ends in failed.
        gone.stop();
        System.out.println("[host] sync with the service gone: " + sync());
        // Re-initialising with the saved URL and waiting for sign-in restores the first server for
        // whatever runs next.
        PepApp.init(host.getApplication(), "example-app-key", base);
        waitFor(PepApp::isLogin, "the sign-in again");
    }

    /** The book on this device, downloaded by the SDK's download job unless it is already there. */
    static String downloadBook() throws Exception {
        String user = PepApp.getCurrentUserId();
        BookDao books = PepApp.getBookDataBase().getBookDao();
        // All three must hold: the row exists, its status is 2 and its localPath names an existing
        // file, so a row whose file is missing still leads to a fresh download.
        BooleanSupplier done = () -> {
            Book book = books.getBook(user, BOOK);
            return book != null && book.status == 2 && new File(book.localPath).isFile();
        };
        if (!done.getAsBoolean()) {
            BookDownLoadManager.getInstance().downLoadBook(BOOK);
            waitFor(done, "the book's download");
        }
        // Read again after the wait, because the download job is what fills in the row's
        // localPath.
        return books.getBook(user, BOOK).localPath;
    }

    static String sync() throws Exception {
        // Holds the listener's reports in arrival order; joined, they read as each finished part's
        // type number followed by all done or failed.
        List<String> events = new ArrayList<>();
        BookSynManager.OnBookSynListener listener = new BookSynManager.OnBookSynListener() {
            @Override
            public void onCurrentSucess(int type) {
                events.add(String.valueOf(type));
            }

            @Override
            public void onAllSucess() {
                events.add("all done");
            }

            @Override
            public void onFailed() {
                events.add("failed");
            }
        };
        // Registered before synBook so no early event is missed, and removed after the wait so a
        // later sync does not append to this call's list.
        BookSynManager.getInstance().addOnBookSynListeners(BOOK, listener);
        BookSynManager.getInstance().synBook(BOOK);
        // Either terminal event ends the wait; onCurrentSucess alone never does.
        waitFor(() -> events.contains("all done") || events.contains("failed"), "the sync");
        BookSynManager.getInstance().removeOnBookSynListeners(BOOK, listener);
        return String.join(", ", events);
    }

    static int cloudResources() throws Exception {
        Map<String, Object> params = new HashMap<>();
        params.put("tbId", BOOK);
        // Asks the service directly, not the local tables, so the count reflects what was uploaded
        // or deleted on the server; execute blocks until the reply arrives.
        return PEPHttpManager.getInstance().getService(PepApiService.class).getResList(params).execute().body().resList.size();
    }

    static List<String> names(MyResourceFragment panel) {
        List<String> names = new ArrayList<>();
        // Reads the panel's backing list rather than its views, so rows that are not laid out are
        // still counted.
        for (Resource resource : panel.datas) names.add(resource.resourceName);
        return names;
    }

    /**
     * Walks the folder recursively, writing a subfolder as its name, a slash and its own list; for
     * example, a.fdf plus res holding x.png gives [a.fdf, res/[x.png]]. A missing folder or a
     * plain file gives an empty list, since listFiles then returns null.
     */
    static List<String> list(File folder) {
        List<String> names = new ArrayList<>();
        File[] files = folder.listFiles();
        if (files != null) {
            for (File file : files) names.add(file.isDirectory() ? file.getName() + "/" + list(file) : file.getName());
        }
        return names;
    }

    static void idle() {
        // Runs every task already due on the main looper, so the views and dialogs posted by a
        // click exist before the next lookup.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Each poll first advances the main looper by 50 ms, running the callbacks due in that time,
     * and only then tests the condition; without that step, conditions that depend on main-looper
     * callbacks would never turn true on the test thread.
     */
    static void waitFor(BooleanSupplier condition, String what) throws InterruptedException {
        ExampleHost.waitFor(() -> {
            // FileDownloader hands its callbacks to the main looper a few milliseconds later
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return condition.getAsBoolean();
        }, what);
    }
}
