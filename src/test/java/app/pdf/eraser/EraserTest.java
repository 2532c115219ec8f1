package app.pdf.eraser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.PointF;

import com.dorlavio.core.foxitpep.view.PEPZalteroView;
import com.zaltero.sdk.pdf.PDFPage;
import com.zaltero.sdk.pdf.annots.Ink;
import com.zaltero.uiextensions.DocumentManager;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;

import standin.PdfFiles;
import standin.PdfViews;

@RunWith(RobolectricTestRunner.class)
public class EraserTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private PEPZalteroView view;
    private PDFPage page;
    private DocumentManager dm;

    @Before
    public void setUp() throws Exception {
        File pdf = PdfFiles.make(new File(tmp.getRoot(), "book.pdf"), "Book", new float[]{595, 842}, new float[]{595, 842});
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        view = new PEPZalteroView(activity);
        activity.setContentView(view);
        view.openDocument(pdf.getPath());
        PdfViews.idle();
        page = view.pdfViewCtrl.getDoc().getPage(0);
        dm = view.uiExtensionsManager.getDocumentManager();
    }

    @Test
    public void erasedInkComesBackOnUndoAndGoesAgainOnRedo() throws Exception {
        view.uiExtensionsManager.setCurrentToolHandler(view.inkToolHandler);
        PdfViews.swipe(view.pdfViewCtrl, 40, 100, 240, 100);
        assertEquals(1, page.getAnnotCount());
        Ink ink = (Ink) page.getAnnot(0);
        String nm = ink.getUniqueID();
        ArrayList<PointF> drawn = InkPointUtil.pathToPoints(ink.getInkList()).get(0);

        view.uiExtensionsManager.setCurrentToolHandler(view.eraserToolHandler);
        PdfViews.swipe(view.pdfViewCtrl, 140, 40, 140, 160);
        assertEquals(0, page.getAnnotCount());

        dm.undo();
        assertEquals(1, page.getAnnotCount());
        Ink back = (Ink) page.getAnnot(0);
        assertEquals(nm, back.getUniqueID());
        ArrayList<PointF> restored = InkPointUtil.pathToPoints(back.getInkList()).get(0);
        assertEquals(drawn.size(), restored.size());
        assertEquals(drawn.get(drawn.size() - 1), restored.get(restored.size() - 1));

        dm.redo();
        assertEquals(0, page.getAnnotCount());
        assertTrue(dm.canUndo());
    }

    @Test
    public void erasingOneStrokeKeepsTheOtherAndUndoRestoresBoth() throws Exception {
        // an ink of two strokes, put on the page as redoing its creation does
        InkCreateUndoItem item = new InkCreateUndoItem(view.inkAnnotManager, view.pdfViewCtrl);
        item.mNM = "two-strokes";
        item.inkPoints = new ArrayList<>();
        item.inkPoints.add(stroke(100, 700, 400, 700));
        item.inkPoints.add(stroke(100, 500, 400, 500));
        item.mBBox = InkAnnotManager.boundsOf(item.inkPoints, 2);
        assertTrue(item.redo());
        assertEquals(1, page.getAnnotCount());

        // across the upper stroke only (y 700 in PDF space is 142 / 0.538 = ~76 in the view)
        view.uiExtensionsManager.setCurrentToolHandler(view.eraserToolHandler);
        float y = (842 - 700) * view.pdfViewCtrl.getPageViewWidth(0) / 595f;
        PdfViews.swipe(view.pdfViewCtrl, 120, y - 20, 120, y + 20);
        Ink ink = (Ink) page.getAnnot(0);
        assertEquals(1, InkPointUtil.pathToPoints(ink.getInkList()).size());
        assertEquals(500f, InkPointUtil.pathToPoints(ink.getInkList()).get(0).get(0).y, 0.01f);

        dm.undo();
        assertEquals(2, InkPointUtil.pathToPoints(((Ink) page.getAnnot(0)).getInkList()).size());
        dm.redo();
        assertEquals(1, InkPointUtil.pathToPoints(((Ink) page.getAnnot(0)).getInkList()).size());
    }

    private static ArrayList<PointF> stroke(float x1, float y1, float x2, float y2) {
        ArrayList<PointF> points = new ArrayList<>();
        points.add(new PointF(x1, y1));
        points.add(new PointF(x2, y2));
        return points;
    }
}
