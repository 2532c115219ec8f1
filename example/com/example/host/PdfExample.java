/*
 * Builds a PDF URL from the server's base URL and the access token held in PepApp's token model,
 * so a sign-in must already have stored that model. It then opens PdfResActivity on that URL under
 * Robolectric and pumps the main looper until the view control holds a document. Next it prints
 * the title text and each page's size. Finally it taps the page twice, printing the title bar's
 * visibility after each tap.
 */
package com.example.host;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.dorlavio.core.foxitpep.PepApp;
import com.dorlavio.core.foxitpep.activity.PdfResActivity;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;

import java.time.Duration;

import standin.StubServer;

/**
 * The README's step for the PDF resource viewer: opens a textbook PDF of the stand-in
 * textbook service (a URL with the signed-in user's token, after TextbookExample's sign-in) in
 * PdfResActivity, prints its title and pages, and taps the page to hide and show the title bar.
 */
final class PdfExample {
    private PdfExample() {
    }

    static void run(HostActivity host, StubServer server) throws Exception {
        // The token is read through the chain dataMap.access_token.access_token, so this line
        // depends on a sign-in having stored the token model first.
        String url = server.baseUrl() + "/pub_cloud/51/tb_math_7a/tb_math_7a.pdf?access_token="
                + PepApp.getAccessTokenModel().dataMap.access_token.access_token;
        Intent intent = new Intent(host, PdfResActivity.class)
                .putExtra("url", url)
                .putExtra("title", "数学七年级上册");
        PdfResActivity activity = Robolectric.buildActivity(PdfResActivity.class, intent).setup().get();
        // Each poll idles the main looper so the activity's posted callbacks run. Without this
        // step getDoc() would stay null until the wait times out.
        ExampleHost.waitFor(() -> {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            return activity.pdfViewCtrl.getDoc() != null;
        }, "the PDF download");
        StringBuilder pages = new StringBuilder();
        // The first page adds no separator, so two pages read "WxH, WxH" with width before height,
        // as the document reports them.
        for (int i = 0; i < activity.pdfViewCtrl.getPageCount(); i++) {
            pages.append(i == 0 ? "" : ", ").append(activity.pdfViewCtrl.getDoc().getPage(i).getWidth())
                    .append("x").append(activity.pdfViewCtrl.getDoc().getPage(i).getHeight());
        }
        System.out.println("[host] PdfResActivity shows \"" + activity.titleContent.getText() + "\": "
                + activity.pdfViewCtrl.getPageCount() + " pages (" + pages + " pt)");
        // The page is tapped twice and titleVisible is printed after each tap, so the output shows
        // the state after the first tap and after the second.
        for (int i = 0; i < 2; i++) {
            tap(activity);
            System.out.println("[host] tap on the page: title bar " + (activity.titleVisible ? "shown" : "hidden"));
        }
    }

    private static void tap(PdfResActivity activity) {
        // Down and up share one downTime and the same point (100, 200), with meta state 0. The up
        // is 50 ms later, so the pair reads as a short tap and not as a drag.
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 200, 0);
        MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 100, 200, 0);
        activity.pdfViewCtrl.dispatchTouchEvent(down);
        activity.pdfViewCtrl.dispatchTouchEvent(up);
        // Idling a full second of looper time runs any delayed runnables the touch handling
        // posted, before titleVisible is read.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
}
