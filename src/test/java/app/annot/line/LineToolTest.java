/*
 * Robolectric tests of the line arrow tool. Setup opens a freshly made two-page PDF, each page 595
 * by 842 points, in a view inside a live activity. It also measures s, the number of view pixels
 * per PDF point on page 0. A simulated swipe in view pixels then creates one line annotation. Its
 * end points and bounds are checked in PDF space, where x is divided by s and y is flipped against
 * the 842-point page height. A second test probes hit testing on a line of zero length.
 */
package app.annot.line;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.PointF;

import com.dorlavio.core.foxitpep.handler.line.LineToolHandler;
import com.dorlavio.core.foxitpep.view.PEPZalteroView;
import com.zaltero.sdk.common.fxcrt.RectF;
import com.zaltero.sdk.pdf.PDFPage;
import com.zaltero.sdk.pdf.annots.Line;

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
public class LineToolTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private PEPZalteroView view;
    private PDFPage page;
    private float s;

    @Before
    public void setUp() throws Exception {
        File pdf = PdfFiles.make(new File(tmp.getRoot(), "book.pdf"), "Book", new float[]{595, 842}, new float[]{595, 842});
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        view = new PEPZalteroView(activity);
        activity.setContentView(view);
        view.openDocument(pdf.getPath());
        PdfViews.idle();
        page = view.pdfViewCtrl.getDoc().getPage(0);
        // The page view width divided by the 595-point page width, so a page view 1190 pixels wide
        // gives s = 2.
        s = view.pdfViewCtrl.getPageViewWidth(0) / 595f;
    }

    /** A horizontal line from (40,100) to (200,100) in the page view. */
    private Line draw(LineToolHandler tool) throws Exception {
        // The swipe goes to whichever tool handler is current, so the tool chosen here decides
        // what annotation is made.
        view.uiExtensionsManager.setCurrentToolHandler(tool);
        PdfViews.swipe(view.pdfViewCtrl, 40, 100, 200, 100);
        assertEquals(1, page.getAnnotCount());
        return (Line) page.getAnnot(0);
    }

    private void assertGeometry(Line line, float barb) throws Exception {
        // the barbs sit barb*cos30 back from the end and barb*sin30 either side; the bounds are
        // the line and barbs widened by barb on each side, in PDF space
        assertEquals(40 / s, line.getStartPoint().getX(), 0.01f);
        assertEquals(842 - 100 / s, line.getStartPoint().getY(), 0.01f);
        assertEquals(200 / s, line.getEndPoint().getX(), 0.01f);
        RectF rect = line.getRect();
        assertEquals((40 - barb) / s, rect.getLeft(), 0.01f);
        assertEquals((200 + barb) / s, rect.getRight(), 0.01f);
        // With barb 10 and s 2: left 15, right 105, top 842 - 85/2 = 799.5, bottom 842 - 115/2 =
        // 784.5.
        assertEquals(842 - (100 - barb / 2 - barb) / s, rect.getTop(), 0.01f);
        assertEquals(842 - (100 + barb / 2 + barb) / s, rect.getBottom(), 0.01f);
    }

    @Test
    public void arrowGetsItsEndStylesAndBoundsWithTheBarbs() throws Exception {
        LineToolHandler tool = view.lineModule.mArrowToolHandler;
        Line line = draw(tool);
        assertEquals("LineArrow", line.getIntent());
        assertEquals(0, line.getLineStartStyle());
        assertEquals(4, line.getLineEndStyle());
        assertGeometry(line, tool.getArrowSize());
    }

    @Test
    public void aLineWhoseEndsCoincideStillHasAHandleToHit() {
        LineArrowDrawer drawer = view.lineModule.mDrawer;
        // Start and end are the same point. The probe lies hitTolerance pixels to its right, and
        // the expected result is 1.
        PointF point = new PointF(100, 100);
        // the end handle sits arrowLength to the right of the point, the start handle to the left
        assertEquals(1, drawer.hitTestSegments(point, point, new PointF(100 + drawer.hitTolerance, 100)));
    }
}
