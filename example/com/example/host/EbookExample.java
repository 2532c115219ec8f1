/*
 * Walks the e-book utilities through one book against the StubServer under Robolectric. run points
 * the download service's static host at the server, then starts the download and file services and
 * registers their binders so bind calls reach them. It records the book in the database and checks
 * the book's files through a listener whose counters are polled by waitFor, which idles the main
 * looper so downloads and bindings can answer. Later steps read what the check left on disk:
 * decrypting files, comparing a decrypted segment's hash with the server's plain copy, fetching it
 * from the local server, signing a JWT and marking the book finished.
 */
package com.example.host;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.dorlavio.dtedu.bean.DTEbookDownLoadBean;
import com.dorlavio.dtedu.callback.DTOnCheckFileIsExistListener;
import com.dorlavio.dtedu.service.DTEbookDownloadService;
import com.dorlavio.dtedu.service.localhttp.DTVFSService;
import com.dorlavio.dtedu.util.DTCheckFileUtil;
import com.dorlavio.dtedu.util.DTConstantsUtil;
import com.dorlavio.dtedu.util.DTDbUtil;
import com.dorlavio.dtedu.util.DTDecryptUtil;
import com.dorlavio.dtedu.util.DTFileSHA256Util;
import com.dorlavio.dtedu.util.DTJWTUtils;
import com.dorlavio.dtedu.util.DTProgressUtil;
import com.dorlavio.dtedu.util.DTVideoServiceUtils;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import standin.EbookService;
import standin.StubServer;

/**
 * The e-book utilities as a host's e-book reader calls them: check a small e-book (its missing
 * files are downloaded from the stand-in), decrypt its files, read its playlist, start the local
 * server and fetch a file from it, sign a JWT, and keep the book's state in the database.
 */
class EbookExample {

    static void run(HostActivity host, StubServer server) throws Exception {
        Application app = host.getApplication();
        // The book files' host is a setting; here it is the stand-in.
        DTEbookDownloadService.host = server.baseUrl();
        // Robolectric plays the system: the user grants storage, and the services start and bind.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Robolectric binds nothing on its own: each service is created here and its onBind result
        // is registered for the same intent, so a bindService with an equal intent receives that
        // binder.
        Intent download = new Intent(app, DTEbookDownloadService.class);
        DTEbookDownloadService downloadService = Robolectric.buildService(DTEbookDownloadService.class, download).create().startCommand(0, 1).get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(download,
                new ComponentName(app, DTEbookDownloadService.class), downloadService.onBind(download));
        Intent vfs = new Intent(app, DTVFSService.class);
        DTVFSService vfsService = Robolectric.buildService(DTVFSService.class, vfs).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(vfs,
                new ComponentName(app, DTVFSService.class), vfsService.onBind(vfs));

        // the database and the app's folders
        DTDbUtil.initDatabase(host);
        // The row starts as DOWNLOADING and is moved to DOWNLOAD_SUCCESS at the end, which the
        // final query by status then counts.
        DTDbUtil.insertEbook(new DTEbookDownLoadBean(EbookService.BOOK_ID, DTConstantsUtil.DOWNLOADING));

        // check the book's files; the missing ones are downloaded, each reported by exist()
        String book = EbookService.BOOK_ID;
        // Three book files plus one /app/video/v1/ path per segment; a modifiable copy is needed
        // because the segments are appended.
        List<String> files = new ArrayList<>(Arrays.asList(EbookService.CONFIG, EbookService.PAGES, EbookService.M3U8));
        for (String seg : EbookService.SEGMENTS) files.add("/app/video/v1/" + seg);
        // answers[0] counts exist() and answers[1] counts downloadError(); an array lets the
        // anonymous listener change them.
        int[] answers = new int[2];
        DTOnCheckFileIsExistListener listener = new DTOnCheckFileIsExistListener() {
            @Override
            public void exist() {
                answers[0]++;
            }

            @Override
            public void downloadError() {
                answers[1]++;
            }
        };
        DTProgressUtil.show(host, "正在检查电子书");
        DTCheckFileUtil.init(host);
        DTCheckFileUtil check = DTCheckFileUtil.Companion.getInstance();
        check.checkTheFileIsExist(book, files, listener);
        // One exist() per file is expected, so with 3 files and, say, 2 segments the wait ends at
        // 5.
        waitFor(() -> answers[0] == files.size(), "the book's files");
        DTProgressUtil.dismiss();
        System.out.println("[host] e-book " + book + ": " + answers[0] + " file(s) downloaded and present");
        // A single path the server lacks must produce exactly one downloadError, on top of the
        // earlier counts.
        check.checkTheFileIsExist(book, "/app/data/book/missing.xml", listener);
        waitFor(() -> answers[1] == 1, "the failed download");
        System.out.println("[host] e-book " + book + ": a file the server lacks reports downloadError");
        // Detached only after both checks have answered.
        check.removeListener();

        // decrypt a content file, a native-format file and a .ts segment; read the playlist
        String dir = DTConstantsUtil.EBOOK_FILEPATH + book;
        DTDecryptUtil decrypt = new DTDecryptUtil();
        System.out.println("[host] config.xml decrypted:\n" + decrypt.decryptFileToString(dir + EbookService.CONFIG));
        System.out.println("[host] pagesConfig.xml decrypted: " + decrypt.decryptFileToString(dir + EbookService.PAGES).trim());
        // The decrypted segment goes under out/, the same relative path later requested from the
        // local server.
        String plainTs = dir + "/app/video/v1/out/seg0.ts";
        decrypt.decryptTsFile(dir + "/app/video/v1/seg0.ts", plainTs);
        // Equal hashes on both lines show the decryption gave back the server's plain bytes.
        String sha = DTFileSHA256Util.Companion.newInstance().getFileSHA256(new File(plainTs));
        System.out.println("[host] seg0.ts decrypted, sha-256 " + sha + ", the stand-in's original "
                + DTFileSHA256Util.Companion.newInstance().getFileSHA256(EbookService.plain(server, "/app/video/v1/seg0.ts")));
        String m3u8 = dir + EbookService.M3U8;
        // The playlist file is read three ways: its length in ms, the video's name, and the
        // segment index for 5000 ms.
        System.out.println("[host] playlist: " + decrypt.getVideoLength(m3u8) + " ms in " + decrypt.getVideoName(m3u8)
                + ", at 5000 ms segment " + decrypt.getVideoIndex(5000f, m3u8));

        // the local server for the player
        DTVideoServiceUtils.Companion.init(host);
        // init binds the local server asynchronously, so isBound is polled with the looper
        // running.
        waitFor(() -> DTVideoServiceUtils.Companion.isBound(), "the local server");
        String local = DTVideoServiceUtils.Companion.getLocalServicePlayVideoPath() + book + "/app/video/v1/out/seg0.ts";
        byte[] served;
        // The stream is closed by try-with-resources, and the byte count is printed beside the
        // file's length so the two can be compared.
        try (InputStream in = new URL(local).openStream()) {
            served = in.readAllBytes();
        }
        System.out.println("[host] local server " + local + " answered " + served.length + " bytes (file holds "
                + new File(plainTs).length() + ")");
        DTVideoServiceUtils.Companion.stop();

        // the JWT
        Map<String, Object> claims = new HashMap<>();
        // The app key and secret go into the same map as the user claim passed to getJWTToken.
        claims.put(DTConstantsUtil.JWT_KEY, "example-app-key");
        claims.put(DTConstantsUtil.JWT_SECRET, "example-secret");
        claims.put("user_id", "reader-1");
        // Any Throwable from getJWTToken, an Error included, is rewrapped so run's callers see
        // only an Exception.
        try {
            System.out.println("[host] JWT: " + DTJWTUtils.getJWTToken(claims));
        } catch (Throwable t) {
            throw new Exception(t);
        }

        // the state the reader keeps
        DTEbookDownLoadBean record = DTDbUtil.queryEbookById(book);
        record.status = DTConstantsUtil.DOWNLOAD_SUCCESS;
        DTDbUtil.updateEbook(record);
        System.out.println("[host] database: book " + book + " status " + DTDbUtil.queryEbookById(book).status
                + ", finished books " + DTDbUtil.queryEbookByStatus(DTConstantsUtil.DOWNLOAD_SUCCESS).size());
    }

    /** Waits, running the main looper (where the downloads and the binding answer). */
    private static void waitFor(BooleanSupplier condition, String what) throws InterruptedException {
        // Polls every 20 ms for up to 30 seconds, running the main looper's pending tasks each
        // turn, and throws AssertionError on timeout.
        long end = System.currentTimeMillis() + 30_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
