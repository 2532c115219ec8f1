/*
 * Stand-in for the servers of the external reader bridge (com.briderel): the book packages a
 * BookInf downloads (with ranged requests for resuming), and the e-book reader service that
 * PepPackage asks: the rights check, which always refuses (it is a licence check), and the list
 * of a book's packages with the packages themselves, refused as the rights check is. The books are
 * small zips made at start in dataDir/readerbridge.
 */
package standin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class ReaderBridgeService {

    /** The books the stand-in holds. */
    public static final String[] BOOKS = {"1001", "1002"};

    private ReaderBridgeService() {
    }

    public static void register(StubServer server) throws IOException {
        File root = new File(server.dataDir, "readerbridge");
        for (String book : BOOKS) {
            makeZip(new File(root, "books/" + book + ".zip"), "book.json",
                    "{\"bookID\":\"" + book + "\",\"title\":\"Book " + book + "\"}", "pages/page1.txt", "Book " + book + ", page 1");
        }

        // a BookInf's package: GET /readerbridge/books/<id>.zip, "Range: bytes=N-" resumes
        server.handle("/readerbridge/books/", ex -> {
            File file = held(root, ex.getRequestURI().getPath().substring("/readerbridge/".length()));
            if (file == null) {
                StubServer.send(ex, 404, "text/plain", "no such book".getBytes(StandardCharsets.UTF_8));
                return;
            }
            byte[] bytes = Files.readAllBytes(file.toPath());
            String range = ex.getRequestHeaders().getFirst("Range");
            server.record("readerbridge", "package " + file.getName() + (range == null ? "" : " " + range));
            if (range != null && range.startsWith("bytes=") && range.endsWith("-")) {
                int from = Integer.parseInt(range.substring(6, range.length() - 1));
                ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (bytes.length - 1) + "/" + bytes.length);
                StubServer.send(ex, 206, "application/zip", Arrays.copyOfRange(bytes, from, bytes.length));
            } else {
                StubServer.send(ex, 200, "application/zip", bytes);
            }
        });

        // the rights check: a licence check, always refused
        server.handle("/ebook/checkBookRight", ex -> {
            Map<String, String> p = StubServer.params(ex);
            server.record("readerbridge", "rights check of book " + p.get("bookid") + ": refused");
            JSONObject item = new JSONObject();
            item.put("bookid", p.get("bookid"));
            item.put("access", 0);
            StubServer.sendJson(ex, answer(true, new JSONArray().fluentAdd(item)));
        });

        // the packages of a book: rights-checked like the check above, so refused (an error reply, no packages)
        server.handle("/ebook/getBookZip", ex -> {
            String book = StubServer.params(ex).get("bookid");
            server.record("readerbridge", "package list of book " + book + ": refused");
            StubServer.sendJson(ex, answer(false, new JSONArray()));
        });

        server.handle("/ebook/files/", ex -> {
            server.record("readerbridge", "package " + ex.getRequestURI().getPath() + ": refused");
            StubServer.send(ex, 403, "text/plain", "no rights to this book".getBytes(StandardCharsets.UTF_8));
        });
    }

    private static JSONObject answer(boolean ok, JSONArray result) {
        JSONObject d = new JSONObject();
        d.put("retcode", ok ? "1" : "0");
        d.put("result", result);
        return new JSONObject().fluentPut("d", d);
    }

    /** The file under root at the relative path, or null when it is not held (or leaves root). */
    private static File held(File root, String relative) throws IOException {
        File f = new File(root, relative);
        return f.getCanonicalPath().startsWith(root.getCanonicalPath() + File.separator) && f.exists() ? f : null;
    }

    private static void makeZip(File zip, String... namesAndTexts) throws IOException {
        zip.getParentFile().mkdirs();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            for (int i = 0; i < namesAndTexts.length; i += 2) {
                out.putNextEntry(new ZipEntry(namesAndTexts[i]));
                out.write(namesAndTexts[i + 1].getBytes(StandardCharsets.UTF_8));
                out.closeEntry();
            }
        }
    }
}
