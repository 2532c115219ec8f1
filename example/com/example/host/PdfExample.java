package com.example.host;

import android.content.Intent;

import com.dorlavio.core.foxitpep.activity.PdfResActivity;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;

import java.io.File;
import java.time.Duration;

import standin.PdfFiles;
import standin.StubServer;

/**
 * The README's step for the PDF resource viewer (T9): opens a two-page PDF in PdfResActivity,
 * prints its title and pages, and taps the page to hide and show the title bar.
 */
final class PdfExample {
    private PdfExample() {
    }

    static void run(HostActivity host, StubServer server) throws Exception {
        File pdf = PdfFiles.make(new File(server.dataDir, "pdf-example/worksheet.pdf"), "Worksheet",
                new float[]{595, 842}, new float[]{842, 595});
        Intent intent = new Intent(host, PdfResActivity.class)
                .putExtra("path", pdf.getPath())
                .putExtra("title", "Worksheet");
        PdfResActivity activity = Robolectric.buildActivity(PdfResActivity.class, intent).setup().get();
        Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        StringBuilder pages = new StringBuilder();
        for (int i = 0; i < activity.pdfViewCtrl.getPageCount(); i++) {
            pages.append(i == 0 ? "" : ", ").append(activity.pdfViewCtrl.getDoc().getPage(i).getWidth())
                    .append("x").append(activity.pdfViewCtrl.getDoc().getPage(i).getHeight());
        }
        System.out.println("[host] PdfResActivity shows \"" + activity.titleContent.getText() + "\": "
                + activity.pdfViewCtrl.getPageCount() + " pages (" + pages + " pt)");
        for (int i = 0; i < 2; i++) {
            tap(activity);
            System.out.println("[host] tap on the page: title bar " + (activity.titleVisible ? "shown" : "hidden"));
        }
    }

    private static void tap(PdfResActivity activity) {
        long now = android.os.SystemClock.uptimeMillis();
        android.view.MotionEvent down = android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, 100, 200, 0);
        android.view.MotionEvent up = android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_UP, 100, 200, 0);
        activity.pdfViewCtrl.dispatchTouchEvent(down);
        activity.pdfViewCtrl.dispatchTouchEvent(up);
        Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
}
