/*
 * Robolectric tests of resource annotations on a freshly made two-page PDF, shown in a view inside
 * a live activity. Setup replaces the handler's listener with one that only records the content
 * model of the last resource opened and ignores delete and modify reports. The tests add resources
 * at a requested rectangle and check where they land relative to what already sits on the page.
 * They then simulate taps, converted from PDF points to view pixels, to see what opens. JUnit
 * creates a new instance for each test, so opened starts null every time.
 */
package app.annot.resource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.graphics.RectF;

import com.dorlavio.core.foxitpep.model.AnnotContentModel;
import com.dorlavio.core.foxitpep.view.PEPZalteroView;
import com.zaltero.sdk.pdf.PDFPage;
import com.zaltero.sdk.pdf.annots.Annot;
import com.zaltero.uiextensions.utils.AppUtil;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import standin.PdfFiles;
import standin.PdfViews;

@RunWith(RobolectricTestRunner.class)
public class ResourceAnnotTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private PEPZalteroView view;
    private AnnotContentModel opened;

    @Before
    public void setUp() throws Exception {
        File pdf = PdfFiles.make(new File(tmp.getRoot(), "book.pdf"), "Book", new float[]{595, 842}, new float[]{595, 842});
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        view = new PEPZalteroView(activity);
        activity.setContentView(view);
        view.openDocument(pdf.getPath());
        PdfViews.idle();
        view.resourceAnnotHandler.listener = new ResourceAnnotHandler.ResourceListener() {
            @Override
            public void onOpenRes(AnnotContentModel contentModel, Annot annot) {
                opened = contentModel;
            }

            @Override
            public void onDeleteRes(AnnotContentModel contentModel) {
            }

            @Override
            public void onModifyAnnot(Annot annot, int pageIndex) {
            }
        };
    }

    private static AnnotContentModel res(String id) {
        AnnotContentModel model = new AnnotContentModel();
        // Every resource built here has type 7 and differs only by resid, so a tap's result can be
        // traced back by its id.
        model.restype = 7;
        model.resid = id;
        return model;
    }

    @Test
    public void secondResourceLandsOnAFreeSpotAndATapOnItReportsIt() throws Exception {
        // Android's RectF takes left, top, right, bottom. Here top 450 lies above bottom 400 in
        // PDF terms, giving a 100 by 50 box centred on (300, 425).
        RectF near = new RectF(250, 450, 350, 400);
        RectF first = AppUtil.toRectF(view.addResourceAnnot(0, near, res("res-a")).getRect());
        RectF second = AppUtil.toRectF(view.addResourceAnnot(0, near, res("res-b")).getRect());
        // PDF rectangles (top above bottom): they must not overlap
        assertFalse(first.left < second.right && second.left < first.right
                && first.bottom < second.top && second.bottom < first.top);

        float s = view.pdfViewCtrl.getPageViewWidth(0) / 595f;
        // From PDF to view pixels: x is multiplied by s, and y is flipped against the 842-point
        // height before scaling.
        PdfViews.tap(view.pdfViewCtrl, second.centerX() * s, (842 - second.centerY()) * s);
        assertEquals("res-b", opened.resid);

        opened = null;
        // View point (40, 40) is PDF (40/s, 842 - 40/s), near the top-left corner, where the test
        // expects no resource.
        PdfViews.tap(view.pdfViewCtrl, 40 * s, 40 * s);
        assertNull(opened);
    }

    @Test
    public void aTapOnAnImageWithAPlainTextCaptionOpensNothing() throws Exception {
        Annot image = view.pdfViewCtrl.getDoc().getPage(0).addAnnot(Annot.e_Screen,
                new com.zaltero.sdk.common.fxcrt.RectF(100, 600, 200, 700));
        image.setContent("Lake at dawn");
        float s = view.pdfViewCtrl.getPageViewWidth(0) / 595f;
        // Taps the centre of the screen annotation, PDF (150, 650), which maps to view (150s,
        // 192s).
        PdfViews.tap(view.pdfViewCtrl, 150 * s, (842 - 650) * s);
        assertNull(opened);
    }

    @Test
    public void onAPageCoveredByAnImageTheResourceTakesTheFirstSpot() throws Exception {
        PDFPage page = view.pdfViewCtrl.getDoc().getPage(0);
        page.addAnnot(Annot.e_Screen, new com.zaltero.sdk.common.fxcrt.RectF(0, 0, 595, 842));
        // no free spot is left anywhere: the search ends at the spot 20pt below the rect
        RectF placed = AppUtil.toRectF(view.addResourceAnnot(0, new RectF(250, 450, 350, 400), res("res-a")).getRect());
        // The requested box is centred on (300, 425); the placed box keeps x at 300 and moves down
        // to y 380.
        assertEquals(300, placed.centerX(), 0.01f);
        assertEquals(380, placed.centerY(), 0.01f);
    }
}
