/*
 * Shared setup for tests that need a signed-in app. start clears the static singletons, starts
 * PepApp against a new stub server, waits for the sign-in and binds the download service, in that
 * order. addBook writes shelf and section rows for the current user, so it has to run after start.
 * waitFor runs the main looper between checks, because callbacks arrive there.
 */
package com.dorlavio.core.foxitpep;

import android.app.Application;
import android.os.Looper;

import app.device.AppConfig;
import app.device.Agent;

import com.dorlavio.core.foxitpep.db.model.Book;
import com.dorlavio.core.foxitpep.db.model.Section;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import pep.bigdata.db.DataDb;
import pep.bigdata.db.LogStore;
import pep.bigdata.upload.TokenManager;
import standin.Downloads;
import standin.StandIn;
import standin.StubServer;

/**
 * Test helper for the sync and the resources panel: a fresh stand-in, the SDK started against it
 * and signed in, FileDownloader's service bound (standin.Downloads), and one downloaded book's rows.
 */
public final class ReaderStandIn {
    /**
     * This ID is used as the book's ID and as the prefix of its section IDs.
     */
    public static final String BOOK = "tb_math_7a";

    private ReaderStandIn() {
    }

    public static StubServer start() throws Exception {
        StubServer server = StandIn.start();
        Application app = RuntimeEnvironment.getApplication();
        // These are cleared before init so each start builds new singletons rather than reusing an
        // earlier test's.
        Agent.initialized = false;
        Agent.uploadTask = null;
        AppConfig.instance = null;
        LogStore.instance = null;
        DataDb.instance = null;
        TokenManager.instance = null;
        // No collector answers at this address, so events stay in the local database.
        TokenManager.getInstance().tokenUrl = server.baseUrl() + "/no-collector";
        PepApp.init(app, "test-key", server.baseUrl());
        StandIn.waitFor(PepApp::isLogin, "the sign-in");
        // The download service is bound only after the sign-in has finished.
        Downloads.bindFileDownloader(app);
        return server;
    }

    public static void stop(StubServer server) {
        // The upload timer is cancelled before the server stops so it doesn't keep posting to a
        // closed port.
        if (Agent.uploadTimer != null) Agent.uploadTimer.cancel();
        server.stop();
    }

    /** The rows a downloaded book leaves: the book on the user's shelf and its sections (pages 1-2, 3-4, 5-6). */
    public static void addBook() {
        Book book = new Book();
        // Without a signed-in user the rows would not appear on this user's shelf, which is why
        // start must come first.
        book.userId = PepApp.getCurrentUserId();
        book.bookId = BOOK;
        book.status = 2;
        PepApp.getBookDataBase().getBookDao().insertBook(book);
        for (int i = 0; i < 3; i++) {
            Section section = new Section();
            section.tbId = BOOK;
            section.id = BOOK + "_s" + (i + 1);
            // For i = 0, 1, 2 this gives s1 with pages 1–2, s2 with pages 3–4 and s3 with pages
            // 5–6.
            section.indexStart = 2 * i + 1;
            section.indexEnd = 2 * i + 2;
            section.level = 1;
            PepApp.getBookDataBase().getSectionDao().insertSections(section);
        }
    }

    /** Waits, running the main looper (where the sync's messages and the http callbacks arrive). */
    public static void waitFor(BooleanSupplier condition, String what) throws InterruptedException {
        StandIn.waitFor(() -> {
            // idleFor: FileDownloader hands its callbacks to the main looper a few milliseconds later
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            // The condition is checked after each 50-millisecond advance, so callbacks that are
            // due have already run.
            return condition.getAsBoolean();
        }, what);
    }
}
