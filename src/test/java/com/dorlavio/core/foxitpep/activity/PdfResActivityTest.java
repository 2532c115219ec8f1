package com.dorlavio.core.foxitpep.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import standin.PdfFiles;
import standin.PdfViews;

@RunWith(RobolectricTestRunner.class)
public class PdfResActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private PdfResActivity open(Intent intent) {
        PdfResActivity activity = Robolectric.buildActivity(PdfResActivity.class, intent).setup().get();
        PdfViews.idle();
        return activity;
    }

    @Test
    public void opensALocalPdfWithItsTitleAndATapTogglesTheTitleBar() throws Exception {
        File pdf = PdfFiles.make(new File(tmp.getRoot(), "res.pdf"), "Resource", new float[]{595, 842}, new float[]{842, 595});
        PdfResActivity activity = open(new Intent(RuntimeEnvironment.getApplication(), PdfResActivity.class)
                .putExtra("path", pdf.getPath()).putExtra("title", "Unit 1 worksheet"));

        assertEquals("Unit 1 worksheet", activity.titleContent.getText().toString());
        assertEquals(2, activity.pdfViewCtrl.getPageCount());
        assertEquals(842f, activity.pdfViewCtrl.getDoc().getPage(1).getWidth(), 0.01f);
        assertTrue(activity.pdfViewCtrl.isShown());

        int height = activity.titleView.getHeight();
        assertTrue(height > 0);
        PdfViews.tap(activity.pdfViewCtrl, 100, 200);
        assertEquals(-height, activity.titleView.getTranslationY(), 0.01f);
        PdfViews.tap(activity.pdfViewCtrl, 100, 200);
        assertEquals(0f, activity.titleView.getTranslationY(), 0.01f);
    }
}
