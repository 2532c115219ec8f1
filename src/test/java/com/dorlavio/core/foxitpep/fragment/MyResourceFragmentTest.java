/*
 * Exercises the resource panel fragment inside a Host activity against ReaderStandIn's server,
 * with one book added. The single test seeds two resources and uploads them with
 * BookResourceCallable. It then takes the panel through recreation, an album pick delivered as an
 * activity result, preview, drag and delete. At each step it checks the panel's list, the local
 * rows from rows() and the server count from inTheCloud(). idle() drains the main looper after
 * each UI step so posted work and dialog transactions have run.
 */
package com.dorlavio.core.foxitpep.fragment;

import static com.dorlavio.core.foxitpep.ReaderStandIn.BOOK;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.pdf.support.PepApiService;

import com.dorlavio.core.foxitpep.PepApp;
import com.dorlavio.core.foxitpep.R;
import com.dorlavio.core.foxitpep.ReaderStandIn;
import com.dorlavio.core.foxitpep.db.model.Resource;
import com.dorlavio.core.foxitpep.manager.syncallable.BookResourceCallable;
import com.dorlavio.core.foxitpep.util.PEPPdfUtils;
import com.dorlavio.core.foxitpep.view.InputTextDilaog;
import com.dorlavio.core.libnet.PEPHttpManager;
import com.dorlavio.core.uibase.PEPPhotoPageFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import standin.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MyResourceFragmentTest {

    /** A host screen: hands its activity results to its fragments, as a host app does. */
    public static class Host extends FragmentActivity {
        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            // The test hands the album result to the activity, so this loop is how the panel's
            // onActivityResult receives it.
            for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = ReaderStandIn.start();
        ReaderStandIn.addBook();
        // Both permissions are granted up front so the add flow's permission checks pass without a
        // prompt.
        shadowOf(PepApp.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() {
        ReaderStandIn.stop(server);
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<Resource> rows() {
        // Reads every local resource row of the signed-in user for BOOK, independent of the
        // panel's filtered list.
        return PepApp.getBookDataBase().getResourceDao().getMyeResourceList(PepApp.getCurrentUserId(), BOOK);
    }

    private int inTheCloud() throws Exception {
        Map<String, Object> params = new HashMap<>();
        params.put("tbId", BOOK);
        // Asks the service directly for the book's resources through the app's HTTP client, so the
        // count reflects the server and not the local database.
        return PEPHttpManager.getInstance().getService(PepApiService.class).getResList(params).execute().body().resList.size();
    }

    @Test
    public void listsPreviewsDragsAddsFromTheAlbumAndDeletesLocallyAndOnTheService() throws Exception {
        // one resource on page 3 (section 2) and one on page 1 (section 1), both in the cloud
        Bitmap picture = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        Resource map = new PEPPdfUtils().getResResource(BOOK, "map", picture, 2);
        map.ctreePos = "2"; // placed on its page
        PepApp.getBookDataBase().getResourceDao().insertResource(map);
        PepApp.getBookDataBase().getResourceDao().insertResource(new PEPPdfUtils().getResResource(BOOK, "cover", picture, 0));
        // call() runs on the test thread, so both resources are on the server before the count is
        // taken.
        new BookResourceCallable(BOOK).call();
        assertEquals(2, inTheCloud());

        ActivityController<Host> screen = Robolectric.buildActivity(Host.class).setup();
        screen.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, new MyResourceFragment(null, BOOK, 2)).commitNow();
        // a rotation: the system re-creates the panel, which keeps its book and page
        screen.recreate();
        Host host = screen.get();
        // The panel is looked up again in the new host's fragment manager. Its book and page must
        // come from its own saved state.
        MyResourceFragment panel = (MyResourceFragment) host.getSupportFragmentManager().findFragmentById(android.R.id.content);
        idle();
        // Only one entry shows: the panel opened at 2 lists the resource placed there, not the
        // cover.
        assertEquals(1, panel.datas.size());
        assertEquals("map", panel.datas.get(0).resourceName);
        assertEquals(View.GONE, panel.tvEmpty.getVisibility());

        // new resource: camera or album; the album's picture comes back as the activity result
        panel.tvBuild.performClick();
        idle();
        SwitchDialogFragment choice = (SwitchDialogFragment) host.getSupportFragmentManager().findFragmentByTag("SwitchDialogFragment");
        // The second option takes the album path, which starts an ACTION_PICK activity for result.
        choice.findViewById(R.id.tv_switch_second).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        File file = new File(host.getCacheDir(), "album.png");
        try (InputStream in = host.getResources().openRawResource(R.drawable.ic_res_formart_file)) {
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        // The copied drawable is served through the app's FileProvider authority, so the result
        // carries a content Uri like a real gallery item.
        Uri uri = FileProvider.getUriForFile(host, host.getPackageName() + ".pep.fileprovider", file);
        // receiveResult runs Host.onActivityResult, which forwards the picked Uri to the panel.
        shadowOf(host).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(uri));
        idle();
        InputTextDilaog name = (InputTextDilaog) host.getSupportFragmentManager().findFragmentByTag("InputTextDilaog");
        ((EditText) name.findViewById(R.id.et_input)).setText("diagram");
        // Confirming the name dialog creates the resource in the panel's current chapter.
        name.findViewById(R.id.tv_input_ok).performClick();
        idle();
        assertEquals(2, panel.datas.size());
        Resource added = panel.datas.get(1);
        assertEquals("diagram", added.resourceName);
        assertEquals(panel.datas.get(0).chapterId, added.chapterId);
        // The picture is copied under the app file path, and filePath is stored relative to it.
        assertTrue(new File(PepApp.getAppFilePath() + added.filePath).isFile());
        // Three local rows: the two seeded ones plus the new one, which is not uploaded; the cloud
        // count later shows this.
        assertEquals(3, rows().size());

        // preview, and a drag onto the page reported to the reader
        View row = panel.rvMyresource.findViewHolderForAdapterPosition(0).itemView;
        row.findViewById(R.id.tv_open_res).performClick();
        idle();
        PEPPhotoPageFragment preview = (PEPPhotoPageFragment) host.getSupportFragmentManager().findFragmentByTag("PEPPhotoPageFragment");
        // The preview receives the absolute path of the first row's file.
        assertEquals(List.of(PepApp.getAppFilePath() + panel.datas.get(0).filePath), preview.urls);
        AtomicBoolean dragged = new AtomicBoolean();
        // The listener is set on the recreated panel, since that is the instance the row's long
        // click reports to.
        panel.setOnDragListener(() -> dragged.set(true));
        assertTrue(row.performLongClick());
        assertTrue(dragged.get());
        assertEquals("map", panel.datas.get(0).resourceName); // the drag carries a renamed copy

        // delete: the cloud one through removeResource, the new one here only
        panel.tvDelete.performClick();
        idle();
        // Each pass deletes whatever sits at position 0, so the two passes remove the map and then
        // the new resource. Each waits for the confirmation dialog tagged
        // "CommonDialogFragmentRes".
        for (int i = 0; i < 2; i++) {
            panel.rvMyresource.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_delete_res).performClick();
            idle();
            CommonDialogFragment confirm = (CommonDialogFragment) host.getSupportFragmentManager().findFragmentByTag("CommonDialogFragmentRes");
            confirm.findViewById(R.id.tv_left).performClick();
            idle();
        }
        // The service delete finishes asynchronously, so the test waits until only the cover's row
        // is left. It then checks the server count, the removed file and the empty label.
        ReaderStandIn.waitFor(() -> rows().size() == 1, "the deletes");
        assertEquals("cover", rows().get(0).resourceName);
        assertEquals(1, inTheCloud());
        assertFalse(new File(PepApp.getAppFilePath() + added.filePath).exists());
        assertEquals(View.VISIBLE, panel.tvEmpty.getVisibility());
    }
}
