/*
 * Drives the reader bridge from book list to launch. It sets up the helper with a user, a token
 * and a redirect to the server, writes a one-book entry, and reads it back by ID. It then starts
 * the book's download, waits for status 16, and lists the installed files. Finally it registers a
 * package for com.peplibrary with Robolectric's package manager, sets reader type 1 for the book,
 * reloads it and launches it, printing the recorded intent's component and extras.
 */
package com.example.host;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.briderel.app.Application_helper;
import com.briderel.app.Application_hnszjc;
import com.briderel.app.BookInf;
import com.soubw.jarlibrary.PepPackage;

import java.io.File;

import standin.StubServer;

/**
 * The external reader bridge: a book list with one book, downloaded and installed from the
 * stand-in, then opened in the external reader app through the pep bridge.
 */
class ReaderBridgeExample {

    static void run(HostActivity host, StubServer server) throws Exception {
        Application_helper helper = Application_hnszjc.init(host);
        helper.m_strUID = "example-user";
        helper.m_strPepToken = "example-token";
        // The redirect is a static field, so it holds for every later PepPackage use in this
        // process.
        PepPackage.hostRedirect = server.baseUrl();

        // the book list: one book, saved and loaded back
        BookInf entry = new BookInf();
        entry.put("bookID", "1001");
        entry.put("bookTitle", "Book 1001");
        entry.put("bookURL", server.baseUrl() + "/readerbridge/books/1001.zip");
        entry.put("last_bookPackageID", "1");
        entry.put("last_bookMD5", "example");
        // The entry is dumped before the lookup, and the printed status is the book's status
        // before any download.
        entry.dump();
        BookInf book = helper.BookInf_BookID2BookInf_get("1001");
        System.out.println("[host] book list: " + book.getBookID() + " \"" + book.getString("bookTitle", "") + "\", status " + book.getBookStatus());

        book.Book_Download_Start();
        // Status 16 is the value this example waits for as installed. The wait needs book to be
        // the object whose status the download updates.
        ExampleHost.waitFor(() -> book.getBookStatus() == 16, "book 1001 installed");
        String dir = helper.BookData_dir_install("1001");
        System.out.println("[host] installed, status " + book.getBookStatus() + ": " + list(new File(dir), ""));

        // the reader app (another program) is on the device; the book opens in it through the pep bridge
        PackageInfo reader = new PackageInfo();
        reader.packageName = "com.peplibrary";
        // The package info is only registered, not run. The launch needs the package manager to
        // report com.peplibrary as installed.
        reader.versionCode = 2;
        reader.applicationInfo = new ApplicationInfo();
        reader.applicationInfo.packageName = reader.packageName;
        shadowOf(host.getPackageManager()).installPackage(reader);
        // The type is set and the book reloaded by ID before the launch, so the launch sees type 1
        // for book 1001.
        helper.m_ExternalReader_types.put("1001", 1);
        book.load("1001");
        book.Book_ExternalReader_Launch(host);
        // The recorded intent is read from the application's shadow, so the launch must go through
        // the application context rather than the activity.
        Intent launch = shadowOf(host.getApplication()).getNextStartedActivity();
        System.out.println("[host] reader started: " + launch.getComponent().flattenToShortString()
                + " bookId=" + launch.getLongExtra("bookId", 0) + " bookPath=" + launch.getStringExtra("bookPath"));
    }

    /**
     * Lists files recursively: a directory adds its name and "/" to the prefix, and a file adds
     * prefix, name and a space. For example a/b.txt and c.txt give "a/b.txt c.txt ", in whatever
     * order listFiles returns. A null from listFiles yields "".
     */
    private static String list(File dir, String prefix) {
        StringBuilder names = new StringBuilder();
        File[] files = dir.listFiles();
        if (files == null) return "";
        for (File f : files) {
            if (f.isDirectory()) names.append(list(f, prefix + f.getName() + "/"));
            else names.append(prefix).append(f.getName()).append(' ');
        }
        return names.toString();
    }
}
