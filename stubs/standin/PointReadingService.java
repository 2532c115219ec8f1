/*
 * Stand-in for the point-reading service and its CDN (the com.minobex SDK's back end), which
 * cannot be had. At start it makes three small books into its data folder (a point-reading book
 * and an animation book, each with one free module and one locked one, and an FM audio book whose
 * one pack holds several tracks with their lyrics, the last track locked), their resource
 * packages (zips whose entries are encrypted for the app's resource id and key, the
 * format ResUNZip reads) and sort-data zips. It answers as for a user who has paid for nothing:
 * free modules download, locked ones are refused until a test calls markPaid. Sign-in
 * (initsdk.nse) checks the request's signature against the registered app's secret; the user
 * calls check the session. Uploaded logs are kept, and the learning history is summed from the
 * reading times the SDK reported (log.do).
 */
package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class PointReadingService {

    /** The app registered with the service: its id and secret (hosts sign with them). */
    public static final String APP_ID = "demo-app";
    public static final String APP_SECRET = "demo-secret";

    /** The FM book's audio pack: its tracks and their length; all but the last track are free. */
    public static final int FM_TRACKS = 3;
    public static final int FM_TRACK_SECONDS = 3;

    private static final Map<StubServer, PointReadingService> INSTANCES = new ConcurrentHashMap<>();

    private final StubServer server;
    private final File dir;
    private final String resId = "res-" + UUID.randomUUID().toString().substring(0, 8);
    private final String resKey = UUID.randomUUID().toString().replace("-", "");
    /** The books: bookId → {name, group, kind, modules [{zipTag, name, pos, pageStartNo}]}. */
    private final Map<String, JSONObject> books = new LinkedHashMap<>();
    private final Set<String> paid = ConcurrentHashMap.newKeySet();
    /** apitoken → session {uuid, s}. */
    private final Map<String, JSONObject> sessions = new ConcurrentHashMap<>();
    private final Map<String, Long> uuids = new ConcurrentHashMap<>();
    /** Reading times reported through log.do: {uid, action, seconds, day}. */
    private final List<JSONObject> readings = Collections.synchronizedList(new ArrayList<>());

    private PointReadingService(StubServer server) throws IOException {
        this.server = server;
        this.dir = new File(server.dataDir, "pointreading");
        makeBooks();
    }

    public static void register(StubServer server) throws IOException {
        PointReadingService s = new PointReadingService(server);
        INSTANCES.put(server, s);
        server.handle("/books/appwx/list2.json", s::bookList);
        server.handle("/ucenter/api/v1/outha/initsdk.nse", s::initSdk);
        server.handle("/ucenter/api/v1/sdk/mybooks.nse", s::myBooks);
        server.handle("/ucenter/api/v1/sdk/mysdkbooks.nse", s::myBooks);
        server.handle("/books/api/v1/book/", s::bookCall);
        server.handle("/books/res/", s::resource);
        server.handle("/books/video/", ex -> s.file(ex, "/books/video/", "video"));
        server.handle("/books/role/", ex -> s.file(ex, "/books/role/", "role"));
        server.handle("/books/app_offline/bookcovers/", ex -> s.file(ex, "/books/app_offline/bookcovers/", "covers"));
        server.handle("/nse/sdk/books/click_read_res/", s::sortData);
        server.handle("/statistics/api/v1/learning/history", s::learningHistory);
        server.handle("/loggateway/log/client/action/record", ex -> s.log(ex, "nse-action"));
        server.handle("/loggateway/log/client/procedure/record", ex -> s.log(ex, "nse-procedure"));
        server.handle("/ucenter/books/log.do", s::readingLog);
        PointReadingBookService.register(server, s.dir);
    }

    /** The instance serving on that server. */
    public static PointReadingService of(StubServer server) {
        return INSTANCES.get(server);
    }

    /** A test's own call: the user has now paid for the book. */
    public void markPaid(String bookId) {
        paid.add(bookId);
    }

    /** A test's own call: every session ends, as when the service times them out. */
    public void expireSessions() {
        sessions.clear();
    }

    /** A test's own setting: how long a package request waits before it is answered. */
    public volatile long packageDelayMillis;

    /**
     * A test's own setting: how long a package answer stalls after its first half (a download
     * then stays in progress that long).
     */
    public volatile long packageStallMillis;

    public List<String> bookIds() {
        return new ArrayList<>(books.keySet());
    }

    // ---- the books it makes ----

    private void makeBooks() throws IOException {
        book("pr1", "Point Reading 1", "小学", "point", "Unit 1", "Unit 2");
        book("fm1", "Listening FM 1", "小学", "fm", "Track pack");
        book("ani1", "Cartoon English 1", "小学", "ani", "Lesson 1", "Lesson 2");
        books.put(PointReadingBookService.BOOK_ID, PointReadingBookService.book());
        for (JSONObject book : books.values()) {
            String id = book.getString("bookId");
            if ("ani".equals(book.getString("kind"))) {
                // a lesson per page: its video (a tiny stand-in file; the host's player plays it),
                // the video's first frame and the picture of the role that speaks
                for (int page : lessonPages(book)) {
                    write(new File(dir, "video/" + id + "/p" + page + "_h264.mp4"), Media.wav(LESSON_SECONDS));
                    write(new File(dir, "video/" + id + "/p" + page + ".jpg"), Media.png(160, 120, 0x66aa33));
                    write(new File(dir, "role/" + id + "/p" + page + "/role.png"), Media.png(64, 64, 0xcc6633));
                }
            }
            for (Object o : book.getJSONArray("modules")) {
                JSONObject m = (JSONObject) o;
                write(new File(dir, "res/" + id + "/" + m.getString("zipTag") + ".zip"), modulePackage(book, m));
            }
            write(new File(dir, "sort/" + id + "ClickReadSort.zip"), sortPackage(book));
            write(new File(dir, "covers/" + id + ".cd.png"), Media.png(120, 160, 0x3366cc));
        }
        PointReadingBookService.make(dir, books.get(PointReadingBookService.BOOK_ID), resId, resKey);
    }

    private void book(String id, String name, String group, String kind, String... modules) {
        JSONObject book = new JSONObject(true);
        book.put("bookId", id);
        book.put("showName", name);
        book.put("groupName", group);
        book.put("kind", kind);
        JSONArray list = new JSONArray();
        for (int i = 0; i < modules.length; i++) {
            JSONObject m = new JSONObject(true);
            // a zip tag starting "0_" is a free module, the rest need the book paid
            m.put("zipTag", (i == 0 ? "0_" : "1_") + (i + 1));
            m.put("name", modules[i]);
            m.put("pos", i + 1);
            m.put("pageStartNo", i * 2 + 1);
            list.add(m);
        }
        book.put("modules", list);
        books.put(id, book);
    }

    /** An animation lesson's length and the sentences it speaks, one after another. */
    static final int LESSON_SECONDS = 3, LESSON_SENTENCES = 3;

    /** The pages of the book's modules: each holds a lesson of an animation book. */
    private static List<Integer> lessonPages(JSONObject book) {
        List<Integer> pages = new ArrayList<>();
        for (Object o : book.getJSONArray("modules")) {
            int first = ((JSONObject) o).getIntValue("pageStartNo");
            pages.add(first);
            pages.add(first + 1);
        }
        return pages;
    }

    /**
     * A module's files: per page an image and its anchors, each anchor's sentence audio; an
     * animation book's module also holds its lessons' videos.
     */
    private byte[] modulePackage(JSONObject book, JSONObject module) throws IOException {
        Map<String, byte[]> files = new LinkedHashMap<>();
        String id = book.getString("bookId");
        int first = module.getIntValue("pageStartNo");
        if ("fm".equals(book.getString("kind"))) {
            // the audio pack: FM_TRACKS tracks of FM_TRACK_SECONDS each, their lyrics (one line a
            // second) beside them, titled "Track n"
            for (int t = 1; t <= FM_TRACKS; t++) {
                files.put("track" + t + ".wav", Media.wav(FM_TRACK_SECONDS));
                StringBuilder lrc = new StringBuilder("[ti:Track " + t + "]\n[ar:" + book.getString("showName") + "]\n");
                for (int l = 0; l < FM_TRACK_SECONDS; l++) {
                    lrc.append(String.format("[00:%02d.00]Track %d, line %d.%n", l, t, l + 1));
                }
                files.put("track" + t + ".lrc", lrc.toString().getBytes(StandardCharsets.UTF_8));
            }
        } else {
            for (int p = first; p < first + 2; p++) {
                files.put("page/" + p + ".png", Media.png(200, 280, 0xeeeeee));
                files.put("page/" + p + ".json", pageConfig(id, p).toJSONString().getBytes(StandardCharsets.UTF_8));
                for (int a = 1; a <= 2; a++) {
                    files.put("audio/" + p + "_" + a + ".wav", Media.wav(1));
                }
                if ("ani".equals(book.getString("kind"))) {
                    files.put("video/p" + p + "_h264.mp4", Files.readAllBytes(new File(dir, "video/" + id + "/p" + p + "_h264.mp4").toPath()));
                }
            }
        }
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bos)) {
            // the entries sit in a folder named after the zip tag: the package unpacks beside the
            // book's other modules, each module in its own folder
            for (Map.Entry<String, byte[]> f : files.entrySet()) {
                String name = module.getString("zipTag") + "/" + f.getKey();
                zip.putNextEntry(new ZipEntry(name));
                zip.write(encrypt(f.getValue(), name));
                zip.closeEntry();
            }
        }
        return bos.toByteArray();
    }

    /** The sort data: one small file per page of the book (plain zip). */
    private byte[] sortPackage(JSONObject book) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bos)) {
            String id = book.getString("bookId");
            for (int p = 1; p <= 12; p++) {
                zip.putNextEntry(new ZipEntry(id + "ClickReadSort/" + p + ".json"));
                zip.write(("{\"page\":" + p + ",\"order\":[1,2]}").getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
        }
        return bos.toByteArray();
    }

    private JSONObject pageConfig(String bookId, int page) {
        JSONObject cfg = new JSONObject(true);
        cfg.put("bookId", bookId);
        cfg.put("pageNo", page);
        cfg.put("image", "page/" + page + ".png");
        JSONArray anchors = new JSONArray();
        for (int a = 1; a <= 2; a++) {
            JSONObject anchor = new JSONObject(true);
            anchor.put("id", page + "_" + a);
            anchor.put("x", 20);
            anchor.put("y", 40 + a * 80);
            anchor.put("width", 160);
            anchor.put("height", 60);
            anchor.put("text", "Sentence " + a + " of page " + page + ".");
            anchor.put("trans", "第" + page + "页第" + a + "句。");
            anchor.put("audio", "audio/" + page + "_" + a + ".wav");
            anchors.add(anchor);
        }
        cfg.put("texts", anchors);
        return cfg;
    }

    private byte[] encrypt(byte[] data, String entryName) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(md5(resId + ":" + resKey), "AES"),
                    new IvParameterSpec(md5(entryName)));
            return cipher.doFinal(data);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- the calls ----

    private void bookList(HttpExchange ex) throws IOException {
        Map<String, JSONArray> groups = new LinkedHashMap<>();
        for (JSONObject b : books.values()) {
            JSONObject item = new JSONObject(true);
            item.put("bookId", b.getString("bookId"));
            item.put("showName", b.getString("showName"));
            item.put("groupName", b.getString("groupName"));
            item.put("viewMode", b.getString("kind"));
            item.put("cover", server.baseUrl() + "/books/app_offline/bookcovers/" + b.getString("bookId") + ".cd.png");
            groups.computeIfAbsent(b.getString("groupName"), g -> new JSONArray()).add(item);
        }
        JSONArray list = new JSONArray();
        groups.forEach((name, items) -> {
            JSONObject g = new JSONObject(true);
            g.put("groupName", name);
            g.put("items", items);
            list.add(g);
        });
        StubServer.sendJson(ex, list);
    }

    private void initSdk(HttpExchange ex) throws IOException {
        Map<String, String> p = StubServer.params(ex);
        JSONObject answer = new JSONObject(true);
        String expected = sha1("appid=" + p.get("appid") + "&auid=" + p.get("auid") + "&timestamp=" + p.get("timestamp")
                + "&userinfo=" + p.get("userinfo") + "&key=" + APP_SECRET);
        if (!APP_ID.equals(p.get("appid"))) {
            answer.put("result", "100002");
            answer.put("message", "app not registered");
        } else if (p.get("auid") == null || p.get("auid").isEmpty() || !expected.equals(p.get("sign"))) {
            answer.put("result", "100001");
            answer.put("message", "sign error");
        } else {
            // user ids from 500001
            long uuid = uuids.computeIfAbsent(p.get("auid"), a -> 500000L + uuids.size() + 1);
            String token = UUID.randomUUID().toString();
            JSONObject session = new JSONObject();
            session.put("uuid", uuid);
            session.put("s", UUID.randomUUID().toString());
            sessions.put(token, session);
            answer.put("result", "0");
            answer.put("message", "success");
            answer.put("uuid", uuid);
            answer.put("apitoken", token);
            answer.put("restoken", UUID.randomUUID().toString());
            answer.put("usessionid", session.getString("s"));
            answer.put("appinfo", List.of(APP_ID, "-", resId, resKey));
        }
        server.record("nse-init", p.get("auid") + " " + answer.getString("message"));
        StubServer.sendJson(ex, answer);
    }

    /** The session of the call's token and s, or null after answering "session expire". */
    private JSONObject session(HttpExchange ex, Map<String, String> p) throws IOException {
        JSONObject session = p.get("token") == null ? null : sessions.get(p.get("token"));
        if (session == null || !session.getString("s").equals(p.get("s"))) {
            JSONObject answer = new JSONObject(true);
            answer.put("result", "100003");
            answer.put("message", "session expire");
            StubServer.sendJson(ex, answer);
            return null;
        }
        return session;
    }

    private void myBooks(HttpExchange ex) throws IOException {
        Map<String, String> p = StubServer.params(ex);
        if (session(ex, p) == null) return;
        JSONObject answer = new JSONObject(true);
        answer.put("result", "0");
        answer.put("books", new ArrayList<>(paid));
        // the free modules of each study type (point, fm, ani, scene, test, oral): one, and for
        // the FM book all tracks of its pack but the last
        answer.put("default", List.of(1, FM_TRACKS - 1, 1, 1, 1, 1));
        answer.put("visiable", List.of(1, 1, 1, 1, 1, 1));
        answer.put("readvisiable", List.of(1, 1, 1, 1, 1, 1));
        StubServer.sendJson(ex, answer);
    }

    private void bookCall(HttpExchange ex) throws IOException {
        Map<String, String> p = StubServer.params(ex);
        if (session(ex, p) == null) return;
        JSONObject book = books.get(p.get("bookid"));
        if (book == null) {
            StubServer.send(ex, 404, "text/plain", "no such book".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String call = ex.getRequestURI().getPath().substring("/books/api/v1/book/".length());
        String id = book.getString("bookId");
        if (id.equals(PointReadingBookService.BOOK_ID) && PointReadingBookService.answer(ex, call, p, book, server.baseUrl())) return;
        switch (call) {
            case "config.nse": {
                JSONObject cfg = new JSONObject(true);
                cfg.put("result", "0");
                cfg.put("bookname", book.getString("showName"));
                cfg.put("width", 400);
                cfg.put("height", 280);
                cfg.put("coverpages", 0);
                JSONArray packs = new JSONArray();
                for (Object o : book.getJSONArray("modules")) {
                    JSONObject m = (JSONObject) o;
                    JSONObject pack = new JSONObject(true);
                    pack.put("name", m.getString("name"));
                    pack.put("path", server.baseUrl() + "/books/res/" + id + "/" + m.getString("zipTag") + ".zip");
                    pack.put("pos", m.getIntValue("pos"));
                    pack.put("pageStartNo", m.getIntValue("pageStartNo"));
                    pack.put("update", 0);
                    packs.add(pack);
                }
                cfg.put("fm".equals(book.getString("kind")) ? "audioresobj" : "mresobjs", packs);
                StubServer.sendJson(ex, cfg);
                return;
            }
            case "catalog.nse": {
                // per module a unit heading (viewMode 1), then a lesson (viewMode 6) per page with
                // its video and subtitle files; pindex is the unit's index
                JSONArray catalog = new JSONArray();
                JSONArray modules = book.getJSONArray("modules");
                for (int u = 0; u < modules.size(); u++) {
                    JSONObject m = modules.getJSONObject(u);
                    int first = m.getIntValue("pageStartNo");
                    catalog.add(catalogEntry(m.getString("name"), first, 1, u));
                    for (int page = first; page < first + 2; page++) {
                        JSONObject c = catalogEntry(m.getString("name") + " · " + (page - first + 1), page, 6, u);
                        c.put("video", "p" + page + ".swf");
                        c.put("ct2", "p" + page + ".xml");
                        catalog.add(c);
                    }
                }
                StubServer.sendJson(ex, catalog);
                return;
            }
            case "pageconfig.nse":
                StubServer.sendJson(ex, pageConfig(id, Integer.parseInt(p.getOrDefault("pageno", "1"))));
                return;
            case "videowords.nse": {
                // the lesson of the page the name gives ("p3.json"): its sentences spread evenly
                // over the video, and the role that speaks them
                String name = p.getOrDefault("name", "");
                int page = name.matches("p\\d+\\.json") ? Integer.parseInt(name.substring(1, name.indexOf('.'))) : -1;
                if (!lessonPages(book).contains(page)) {
                    StubServer.send(ex, 404, "text/plain", "no such lesson".getBytes(StandardCharsets.UTF_8));
                    return;
                }
                JSONArray sentences = new JSONArray();
                long span = LESSON_SECONDS * 1000L / LESSON_SENTENCES;
                for (int i = 0; i < LESSON_SENTENCES; i++) {
                    JSONObject w = new JSONObject(true);
                    w.put("uuid", id + "-p" + page + "-" + (i + 1));
                    w.put("startDuration", i * span);
                    w.put("endDuration", (i + 1) * span - 100);
                    w.put("lrc", "[" + clock(i * span) + "," + clock((i + 1) * span - 100) + "]");
                    w.put("netText", "Sentence " + (i + 1) + " of page " + page + ".");
                    w.put("translate", "第" + page + "页第" + (i + 1) + "句。");
                    w.put("viewMode", 1);
                    sentences.add(w);
                }
                JSONObject words = new JSONObject(true);
                words.put("cid", "p" + page + "/data.xml");
                words.put("sentenceList", sentences);
                words.put("roleList", List.of(Map.of("name", "Tom", "image", "role.png")));
                StubServer.sendJson(ex, words);
                return;
            }
            default:
                StubServer.send(ex, 404, "text/plain", new byte[0]);
        }
    }

    /** A module package: free ones always, locked ones only for a paid book. */
    private void resource(HttpExchange ex) throws IOException {
        String rest = ex.getRequestURI().getPath().substring("/books/res/".length());
        String[] parts = rest.split("/");
        File f = new File(dir, "res/" + rest);
        if (parts.length != 2 || !f.isFile()) {
            StubServer.send(ex, 404, "text/plain", new byte[0]);
            return;
        }
        if (!parts[1].startsWith("0_") && !paid.contains(parts[0])) {
            StubServer.send(ex, 403, "text/plain", "module locked: book not paid".getBytes(StandardCharsets.UTF_8));
            return;
        }
        server.record("nse-download", rest);
        try {
            Thread.sleep(packageDelayMillis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        byte[] zip = Files.readAllBytes(f.toPath());
        ex.getResponseHeaders().set("Content-Type", "application/zip");
        ex.sendResponseHeaders(200, zip.length);
        try (java.io.OutputStream out = ex.getResponseBody()) {
            out.write(zip, 0, zip.length / 2);
            out.flush();
            Thread.sleep(packageStallMillis);
            out.write(zip, zip.length / 2, zip.length - zip.length / 2);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } catch (IOException e) {
            // the client stopped (paused) the download
        }
    }

    private void file(HttpExchange ex, String prefix, String folder) throws IOException {
        File f = new File(dir, folder + "/" + ex.getRequestURI().getPath().substring(prefix.length()));
        if (!f.isFile()) {
            StubServer.send(ex, 404, "text/plain", new byte[0]);
            return;
        }
        StubServer.send(ex, 200, "application/octet-stream", Files.readAllBytes(f.toPath()));
    }

    private void sortData(HttpExchange ex) throws IOException {
        String name = ex.getRequestURI().getPath().substring("/nse/sdk/books/click_read_res/".length());
        if (name.equals("clickreadBookConfigure.json")) {
            JSONObject vers = new JSONObject(true);
            for (String id : books.keySet()) {
                vers.put(id, Map.of("ver", "1"));
            }
            StubServer.sendJson(ex, vers);
        } else {
            file(ex, "/nse/sdk/books/click_read_res/", "sort");
        }
    }

    private void log(HttpExchange ex, String channel) throws IOException {
        server.record(channel, new String(StubServer.body(ex), StandardCharsets.UTF_8));
        StubServer.sendJson(ex, Map.of("result", "0", "message", "success"));
    }

    /** log.do: time, ip, action, uid, appid, seconds, ... joined with 0x01. */
    private void readingLog(HttpExchange ex) throws IOException {
        String msg = StubServer.params(ex).getOrDefault("msg", "");
        server.record("nse-log", msg.replace('\u0001', '|'));
        String[] f = msg.split("\u0001", -1);
        if (f.length >= 6) {
            JSONObject r = new JSONObject();
            r.put("uid", f[3]);
            r.put("action", f[2]);
            r.put("seconds", Long.parseLong(f[5]));
            r.put("day", Instant.ofEpochMilli(Long.parseLong(f[0])).atZone(ZoneId.systemDefault()).toLocalDate().toString());
            readings.add(r);
        }
        StubServer.sendJson(ex, Map.of("result", "0"));
    }

    /**
     * The user's reading seconds between sdate and edate (yyyy-MM-dd, inclusive), per kind:
     * point reading (34000000) counts as cr, the FM book (32000001) as audio, the animation
     * lessons (33000001) as studyF; alltime is the sum. No readings: an empty "sum".
     */
    private void learningHistory(HttpExchange ex) throws IOException {
        Map<String, String> p = StubServer.params(ex);
        JSONObject session = session(ex, p);
        if (session == null) return;
        LocalDate from = LocalDate.parse(p.get("sdate"));
        LocalDate to = LocalDate.parse(p.get("edate"));
        Map<String, Long> sum = new LinkedHashMap<>();
        for (String k : List.of("alltime", "audio", "conversation", "cr", "recitation", "selfread", "studyF")) sum.put(k, 0L);
        boolean any = false;
        synchronized (readings) {
            for (JSONObject r : readings) {
                LocalDate day = LocalDate.parse(r.getString("day"));
                if (!r.getString("uid").equals(p.get("users")) || day.isBefore(from) || day.isAfter(to)) continue;
                String kind = Map.of("34000000", "cr", "32000001", "audio", "33000001", "studyF").get(r.getString("action"));
                if (kind == null) continue;
                any = true;
                sum.merge(kind, r.getLongValue("seconds"), Long::sum);
                sum.merge("alltime", r.getLongValue("seconds"), Long::sum);
            }
        }
        JSONObject answer = new JSONObject(true);
        answer.put("result", "0");
        answer.put("sum", any ? List.of(sum) : List.of());
        StubServer.sendJson(ex, answer);
    }

    // ---- helpers ----

    private static JSONObject catalogEntry(String title, int page, int viewMode, int unit) {
        JSONObject c = new JSONObject(true);
        c.put("title", title);
        c.put("pNumber", page);
        c.put("viewMode", viewMode);
        c.put("pindex", unit);
        return c;
    }

    /** ms as hh:mm:ss.xx. */
    private static String clock(long ms) {
        return String.format("%02d:%02d:%02d.%02d", ms / 3600000, ms / 60000 % 60, ms / 1000 % 60, ms % 1000 / 10);
    }

    private static void write(File f, byte[] data) throws IOException {
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), data);
    }

    private static byte[] md5(String s) throws Exception {
        return MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
    }

    private static String sha1(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(s.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Small media files the books are made of: solid-colour PNG pages, silent WAV sentences. */
    static final class Media {
        static byte[] png(int w, int h, int rgb) throws IOException {
            java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(w, h, java.awt.image.BufferedImage.TYPE_INT_RGB);
            for (int y = 0; y < h; y++) for (int x = 0; x < w; x++) img.setRGB(x, y, rgb);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            javax.imageio.ImageIO.write(img, "png", bos);
            return bos.toByteArray();
        }

        /** 8 kHz mono 16-bit PCM of the given seconds. */
        static byte[] wav(int seconds) {
            int dataLen = 8000 * 2 * seconds;
            java.nio.ByteBuffer b = java.nio.ByteBuffer.allocate(44 + dataLen).order(java.nio.ByteOrder.LITTLE_ENDIAN);
            b.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + dataLen).put("WAVE".getBytes(StandardCharsets.US_ASCII));
            b.put("fmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16).putShort((short) 1).putShort((short) 1)
                    .putInt(8000).putInt(16000).putShort((short) 2).putShort((short) 16);
            b.put("data".getBytes(StandardCharsets.US_ASCII)).putInt(dataLen);
            return b.array();
        }
    }
}
