/*
 * Stand-in, part of the point-reading service (see PointReadingService): the point-reading book
 * "dd1" that the SDK's book screen opens. Made at start into the data folder: a cover module (page
 * 0, which the pager does not show) and two units of six pages (unit 1 free, unit 2 locked until paid), each page with its image (a solid
 * PNG), two sentences with their audio (silent WAV) and translations, a keyword with its text,
 * picture and audio, and a grammar point; the packages' entries are encrypted for the app's
 * resource id and key as ResUNZip reads them; the sort data zip lists each page's sentences in
 * reading order. Its config, catalog and page configs are computed from the same book.
 */
package standin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class PointReadingBookService {

    public static final String BOOK_ID = "dd1";
    /** The book's page size in book pixels (the config's width holds two pages). */
    static final int PAGE_W = 400, PAGE_H = 560;
    static final int LAST_PAGE = 12;
    static final String[] WORDS = {"book", "apple", "cat", "dog", "egg", "fish", "girl", "hat", "ink", "jam", "kite", "lion", "milk"};

    private PointReadingBookService() {
    }

    /** The book as PointReadingService keeps its books: cover, unit 1 (free), unit 2 (locked). */
    static JSONObject book() {
        JSONObject book = new JSONObject(true);
        book.put("bookId", BOOK_ID);
        book.put("showName", "Point Reading English 1");
        book.put("groupName", "小学");
        book.put("kind", "point");
        JSONArray modules = new JSONArray();
        modules.add(module("0_0", "封面", 0, 0));
        modules.add(module("0_1", "Unit 1 Hello", 1, 1));
        modules.add(module("1_2", "Unit 2 My family", 2, 7));
        book.put("modules", modules);
        return book;
    }

    private static JSONObject module(String zipTag, String name, int pos, int pageStartNo) {
        JSONObject m = new JSONObject(true);
        m.put("zipTag", zipTag);
        m.put("name", name);
        m.put("pos", pos);
        m.put("pageStartNo", pageStartNo);
        return m;
    }

    /** Writes the module packages (res/dd1/<zipTag>.zip), the sort data and the page images. */
    static void make(File dir, JSONObject book, String resId, String resKey) throws IOException {
        JSONArray modules = book.getJSONArray("modules");
        for (int i = 0; i < modules.size(); i++) {
            JSONObject m = modules.getJSONObject(i);
            int last = i + 1 < modules.size() ? modules.getJSONObject(i + 1).getIntValue("pageStartNo") - 1 : LAST_PAGE;
            write(new File(dir, "res/" + BOOK_ID + "/" + m.getString("zipTag") + ".zip"),
                    modulePackage(m.getString("zipTag"), m.getIntValue("pageStartNo"), last, resId, resKey));
        }
        Map<String, byte[]> sort = new LinkedHashMap<>();
        for (int p = 0; p <= LAST_PAGE; p++) {
            JSONArray sentences = new JSONArray();
            for (int a = 1; p > 0 && a <= 2; a++) {
                JSONObject s = new JSONObject(true);
                s.put("audio", audio(p, a));
                int[] box = box(a);
                s.put("point", box[0] + "," + box[1] + "," + box[2] + "," + box[3]);
                s.put("translate", translation(p, a));
                s.put("sequenced", a);
                sentences.add(s);
            }
            sort.put(BOOK_ID + "ClickReadSort/" + p + ".json", new JSONObject(Map.of("srClickRead", sentences)).toJSONString().getBytes(StandardCharsets.UTF_8));
        }
        write(new File(dir, "sort/" + BOOK_ID + "ClickReadSort.zip"), zip(sort, null, null));
        for (int p = 0; p <= LAST_PAGE; p++) {
            write(new File(dir, "page/" + BOOK_ID + "/" + p + ".png"), pageImage(p));
        }
    }

    static String audio(int page, int sentence) {
        return "p" + page + "_" + sentence;
    }

    static String translation(int page, int sentence) {
        return "第" + page + "页第" + sentence + "句的译文。";
    }

    /** A sentence's box on the page: two bands, one under the other. */
    static int[] box(int sentence) {
        return new int[]{40, 80 + (sentence - 1) * 200, 320, 160};
    }

    private static byte[] modulePackage(String zipTag, int first, int last, String resId, String resKey) throws IOException {
        Map<String, byte[]> files = new LinkedHashMap<>();
        for (int p = first; p <= last; p++) {
            files.put("page/" + p + ".json", pageConfig(p).toJSONString().getBytes(StandardCharsets.UTF_8));
            files.put("page/" + p + ".png", pageImage(p));
            if (p == 0) continue;
            for (int a = 1; a <= 2; a++) {
                files.put("audio/" + audio(p, a) + ".mp3", wav(200 * a));
                files.put("trans/t" + p + "_" + a + ".json", new JSONObject(Map.of("description", translation(p, a))).toJSONString().getBytes(StandardCharsets.UTF_8));
            }
            String word = WORDS[p];
            files.put("word/" + word + ".xml", ("<word><title>" + word + "</title><entry>n.</entry><definition>the word " + word
                    + " of page " + p + "</definition><imagePath>" + word + ".png</imagePath><exampleList>This is a " + word
                    + ".|I like the " + word + ".</exampleList></word>").getBytes(StandardCharsets.UTF_8));
            files.put("wordp/" + word + ".png", png(80, 60, 0x2e7d32));
            files.put("worda/" + word + ".mp3", wav(300));
            files.put("grammar/g" + p + ".html", ("<b>Be 动词</b><br>第" + p + "页：I am ... / You are ...").getBytes(StandardCharsets.UTF_8));
        }
        return zip(files, zipTag + "/", new String[]{resId, resKey});
    }

    /** A page's config: its image, and per tab its anchors (sentences, translations, keyword, grammar). */
    static JSONObject pageConfig(int p) {
        JSONObject cfg = new JSONObject(true);
        cfg.put("pageFullName", String.valueOf(p));
        cfg.put("background", List.of(Map.of("file", p + ".png")));
        JSONArray clickRead = new JSONArray(), translate = new JSONArray(), words = new JSONArray(), grammar = new JSONArray();
        for (int a = 1; p > 0 && a <= 2; a++) {
            clickRead.add(anchor(box(a), audio(p, a), "t" + p + "_" + a));
            JSONObject t = anchor(box(a), audio(p, a), "t" + p + "_" + a);
            t.put("isCR", 1);
            translate.add(t);
        }
        if (p > 0) {
            words.add(anchor(new int[]{40, 440, 160, 80}, WORDS[p], null));
            grammar.add(anchor(box(1), null, "g" + p));
        }
        cfg.put("clickRead", clickRead);
        cfg.put("translate", translate);
        cfg.put("words", words);
        cfg.put("grammar", grammar);
        return cfg;
    }

    private static JSONObject anchor(int[] box, String text, String cid) {
        JSONObject a = new JSONObject(true);
        a.put("x", box[0]);
        a.put("y", box[1]);
        a.put("width", box[2]);
        a.put("height", box[3]);
        a.put("type", "矩形");
        a.put("text", text);
        a.put("cid", cid);
        return a;
    }

    /** config.nse, catalog.nse and pageconfig.nse of the book; false for other calls. */
    static boolean answer(HttpExchange ex, String call, Map<String, String> p, JSONObject book, String baseUrl) throws IOException {
        switch (call) {
            case "config.nse": {
                JSONObject cfg = new JSONObject(true);
                cfg.put("result", "0");
                cfg.put("bookname", book.getString("showName"));
                cfg.put("width", PAGE_W * 2);
                cfg.put("height", PAGE_H);
                cfg.put("coverpages", 0);
                JSONArray pages = new JSONArray();
                for (int i = 1; i <= LAST_PAGE; i++) pages.add(String.valueOf(i));
                cfg.put("pages", pages);
                JSONArray packs = new JSONArray();
                for (Object o : book.getJSONArray("modules")) {
                    JSONObject m = (JSONObject) o;
                    JSONObject pack = new JSONObject(true);
                    pack.put("name", m.getString("name"));
                    pack.put("path", baseUrl + "/books/res/" + BOOK_ID + "/" + m.getString("zipTag") + ".zip");
                    pack.put("pos", m.getIntValue("pos"));
                    pack.put("pageStartNo", m.getIntValue("pageStartNo"));
                    pack.put("update", 0);
                    packs.add(pack);
                }
                cfg.put("mresobjs", packs);
                StubServer.sendJson(ex, cfg);
                return true;
            }
            case "catalog.nse": {
                JSONArray catalog = new JSONArray();
                for (Object o : book.getJSONArray("modules")) {
                    JSONObject m = (JSONObject) o;
                    if (m.getIntValue("pos") == 0) continue;
                    // pNumber: the unit's first page among the pager's pages after the covers
                    catalog.add(Map.of("title", m.getString("name"), "pNumber", m.getIntValue("pageStartNo") - 1));
                }
                StubServer.sendJson(ex, catalog);
                return true;
            }
            case "pageconfig.nse":
                StubServer.sendJson(ex, pageConfig(Integer.parseInt(p.getOrDefault("pageno", "0"))));
                return true;
            default:
                return false;
        }
    }

    /** The page images on the CDN (/books/page/dd1/<page>.png), for pages not downloaded. */
    static void register(StubServer server, File dir) {
        server.handle("/books/page/", ex -> {
            File f = new File(dir, "page/" + ex.getRequestURI().getPath().substring("/books/page/".length()));
            if (!f.isFile()) {
                StubServer.send(ex, 404, "text/plain", new byte[0]);
                return;
            }
            StubServer.send(ex, 200, "image/png", Files.readAllBytes(f.toPath()));
        });
    }

    // ---- helpers ----

    private static byte[] pageImage(int p) throws IOException {
        // unit pages light blue and light orange, the cover grey
        int rgb = p == 0 ? 0xdddddd : (p < 7 ? 0xd6eaf8 : 0xfde2c8);
        return png(PAGE_W / 2, PAGE_H / 2, rgb);
    }

    private static byte[] zip(Map<String, byte[]> files, String prefix, String[] key) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bos)) {
            for (Map.Entry<String, byte[]> f : files.entrySet()) {
                String name = (prefix == null ? "" : prefix) + f.getKey();
                zip.putNextEntry(new ZipEntry(name));
                zip.write(key == null ? f.getValue() : encrypt(f.getValue(), key[0], key[1], name));
                zip.closeEntry();
            }
        }
        return bos.toByteArray();
    }

    static byte[] encrypt(byte[] data, String resId, String resKey, String entryName) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(md5(resId + ":" + resKey), "AES"), new IvParameterSpec(md5(entryName)));
            return cipher.doFinal(data);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] md5(String s) throws Exception {
        return MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
    }

    private static void write(File f, byte[] data) throws IOException {
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), data);
    }

    static byte[] png(int w, int h, int rgb) throws IOException {
        java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(w, h, java.awt.image.BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < h; y++) for (int x = 0; x < w; x++) img.setRGB(x, y, rgb);
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        javax.imageio.ImageIO.write(img, "png", bos);
        return bos.toByteArray();
    }

    /** Silent 8 kHz mono 16-bit PCM of the given milliseconds. */
    static byte[] wav(int millis) {
        int dataLen = 16 * millis;
        java.nio.ByteBuffer b = java.nio.ByteBuffer.allocate(44 + dataLen).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + dataLen).put("WAVE".getBytes(StandardCharsets.US_ASCII));
        b.put("fmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(8000).putInt(16000).putShort((short) 2).putShort((short) 16);
        b.put("data".getBytes(StandardCharsets.US_ASCII)).putInt(dataLen);
        return b.array();
    }
}
