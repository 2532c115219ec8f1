/*
 * Stand-in back end, part two: the textbook service (jxw-sdk-web/saas) and its file servers
 * (pub_cloud), which cannot be had. At start it makes a small data set in dataDir/textbook:
 * three textbooks (two free, one activation-only) with small PDFs, section zips and covers, and
 * two periodicals; renew(bookId) publishes a new edition of a book. Every request to the service
 * must carry a valid client sign; every call but the sign-in a live access token (an expired one
 * is answered with statusCode 501095). It answers as for a signed-in user who has paid for
 * nothing: free books (detail show = 1) sign and download, activation-only books (show = 2) stay
 * locked unless a test calls markPaid, and activeBook.json always refuses. What clients upload
 * (resources, annotation files, marks, statistics) is kept and served back.
 */
package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

public class TextbookService {

    public static final String SAAS = "/jxw-sdk-web/saas/";
    public static final int OK = 110;
    /** The client secret the SDK signs its requests with. */
    static final String SECRET = "YOUR_SECRET_KEY";
    /** The SDK functions every client may use. */
    static final String[] FUNCTIONS = {"downLoadBook", "downLoadBookSection", "updateBook",
            "removeBookDownload", "getBookStatus", "deleteBooks"};

    static final Map<StubServer, TextbookService> services = new ConcurrentHashMap<>();

    final StubServer server;
    final File root;
    final byte[] fileKey = UUID.randomUUID().toString().getBytes(StandardCharsets.UTF_8);
    /** How long a new access token lives. */
    public volatile long tokenLifetimeMillis = 2 * 60 * 60 * 1000L;
    final Map<String, Session> tokens = new ConcurrentHashMap<>();
    final Map<String, JSONObject> books = new LinkedHashMap<>();
    final Map<String, List<JSONObject>> sections = new LinkedHashMap<>();
    final List<JSONObject> periodicals = new ArrayList<>();
    final Set<String> paid = ConcurrentHashMap.newKeySet();
    /** Books each user took (tbuser/save), and the resources each user saved. */
    final Map<String, Set<String>> userBooks = new ConcurrentHashMap<>();
    final Map<String, JSONObject> resources = new ConcurrentHashMap<>();
    final AtomicInteger ids = new AtomicInteger();

    static class Session {
        String userId;
        String clientId;
        volatile long expiresAt;
    }

    public static void register(StubServer server) throws IOException {
        TextbookService service = new TextbookService(server);
        services.put(server, service);
        server.handle(SAAS, service::service);
        server.handle("/pub_cloud/", service::files);
    }

    /** The service of a started server (tests reach it to expire tokens or mark paid). */
    public static TextbookService of(StubServer server) {
        return services.get(server);
    }

    /**
     * A test's or the example's own setting: book and periodical files (.pdf, .zip) go out at this
     * many bytes a second, as over a slow link, so a download can be watched and cancelled (0: at once).
     */
    public volatile int fileBytesPerSecond;

    /** A test's own call: the given book counts as paid from now on. */
    public void markPaid(String bookId) {
        paid.add(bookId);
    }

    /** A test's own call: every token issued so far expires now. */
    public void expireTokens() {
        for (Session session : tokens.values()) session.expiresAt = 0;
    }

    TextbookService(StubServer server) throws IOException {
        this.server = server;
        this.root = new File(server.dataDir, "textbook");
        makeData();
    }

    // ---- the data set -------------------------------------------------------------------

    void makeData() throws IOException {
        addBook("tb_math_7a", "数学", "七年级上册", 1, 1, new String[]{"第一章 有理数", "第二章 整式", "第三章 方程"});
        addBook("tb_chinese_7a", "语文", "七年级上册", 1, 1, new String[]{"第一单元", "第二单元"});
        addBook("tb_english_7a", "英语", "七年级上册", 2, 1, new String[]{"Unit 1", "Unit 2"});
        // an older record: its publication date without zero padding or time of day
        books.get("tb_english_7a").put("pubTime", "2024-9-1");

        addPeriodical("qk_science_2024_01", "少年科学", "2024年第1期", "1", new Color(0x1565C0));
        addPeriodical("qk_english_2024_02", "英语天地", "2024年第2期", "2", new Color(0xC62828));
        write("/pub_cloud/100/periodicals.json", JSON.toJSONString(periodicals).getBytes(StandardCharsets.UTF_8));
    }

    /** A periodical issue: PDF, resource zip, cover and chapters.json, listed in periodicals.json. */
    void addPeriodical(String id, String name, String subHeading, String month, Color color) throws IOException {
        byte[] pdf = pdf("Periodical " + id, 4);
        write("/pub_cloud/100/51/" + id + "/" + id + ".pdf", pdf);
        byte[] zip = zip(new String[]{id + "/index.html"}, name + " " + subHeading);
        write("/pub_cloud/100/21/" + id + "/" + id + ".zip", zip);
        write("/pub_cloud/100/10/" + id + "/1001.JPG", image(color, "jpg"));
        JSONObject periodical = new JSONObject(true);
        periodical.put("id", id);
        periodical.put("name", name);
        periodical.put("subHeading", subHeading);
        periodical.put("perAmount", 12);
        periodical.put("perMonth", month);
        periodical.put("exBookS", "1");
        periodical.put("exBookE", "4");
        periodical.put("exPageS", "1");
        periodical.put("bookSize", pdf.length);
        periodical.put("resSize", zip.length);
        periodical.put("resZipSize", zip.length);
        periodical.put("tbVersion", 1);
        periodical.put("resVersion", 1);
        periodical.put("publicationTime", "2024-0" + month + "-01");
        periodical.put("sModifierName", "editor");
        periodical.put("sModifyTime", "2024-0" + month + "-01 08:00:00");
        periodicals.add(periodical);
        JSONArray chapters = new JSONArray();
        for (int i = 1; i <= 2; i++) {
            JSONObject chapter = new JSONObject(true);
            chapter.put("id", id + "_c" + i);
            chapter.put("tbId", id);
            chapter.put("name", "栏目" + i);
            chapter.put("indexS", String.valueOf(2 * i - 1));
            chapter.put("indexE", String.valueOf(2 * i));
            chapter.put("level", 1);
            chapters.add(chapter);
        }
        write("/pub_cloud/100/" + id + "/chapters.json", chapters.toJSONString().getBytes(StandardCharsets.UTF_8));
    }

    /**
     * A test's or the example's own call: the publisher issues a new edition of a book (a new PDF,
     * the version one up), which check_tbrenew.json and tbrenew.json then report.
     */
    public synchronized void renew(String bookId) throws IOException {
        JSONObject book = books.get(bookId);
        int version = book.getIntValue("version") + 1;
        byte[] pdf = pdf(bookId + " edition " + version, book.getIntValue("pages"));
        write("/pub_cloud/51/" + bookId + "/" + bookId + ".pdf", pdf);
        book.put("bookSize", pdf.length);
        book.put("version", version);
    }

    void addBook(String id, String subject, String fascicule, int show, int version, String[] chapterNames) throws IOException {
        int pages = chapterNames.length * 2;
        byte[] pdf = pdf(subject + " " + fascicule, pages);
        write("/pub_cloud/51/" + id + "/" + id + ".pdf", pdf);
        String[] imageNames = {"cover.png", "body1.png", "body2.png", "body3.png"};
        for (int i = 0; i < imageNames.length; i++) {
            write("/pub_cloud/10/" + id + "/" + imageNames[i], image(new Color(0x2E7D32 + i * 0x202020), "png"));
        }
        write("/pub_cloud/60/res_" + id + "_1.png", image(new Color(0xF9A825), "png"));
        long resSize = 0;
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; i < chapterNames.length; i++) {
            String sectionId = id + "_s" + (i + 1);
            byte[] zip = zip(new String[]{sectionId + "/index.html"}, chapterNames[i]);
            write("/pub_cloud/30/" + id + "/" + sectionId + ".zip", zip);
            resSize += zip.length;
            JSONObject section = new JSONObject(true);
            section.put("id", sectionId);
            section.put("tbId", id);
            section.put("name", chapterNames[i]);
            section.put("indexStart", 2 * i + 1);
            section.put("indexEnd", 2 * i + 2);
            section.put("level", 1);
            section.put("cascadeIds", "");
            section.put("zipSize", zip.length);
            list.add(section);
        }
        JSONObject book = new JSONObject(true);
        book.put("id", id);
        book.put("name", subject + fascicule);
        book.put("subject", subject);
        book.put("fascicule", fascicule);
        book.put("show", show);
        book.put("version", version);
        book.put("bookSize", pdf.length);
        book.put("resSize", resSize);
        book.put("pages", pages);
        book.put("pubTime", "2024-06-01 08:00:00");
        books.put(id, book);
        sections.put(id, list);
    }

    void write(String path, byte[] bytes) throws IOException {
        File file = new File(root, path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), bytes);
    }

    /** A small PDF with one line of text on each page. */
    static byte[] pdf(String title, int pages) {
        List<String> objects = new ArrayList<>();
        StringBuilder kids = new StringBuilder();
        for (int i = 0; i < pages; i++) kids.append(4 + 2 * i).append(" 0 R ");
        objects.add("<< /Type /Catalog /Pages 2 0 R >>");
        objects.add("<< /Type /Pages /Kids [" + kids + "] /Count " + pages + " >>");
        objects.add("<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>");
        for (int i = 0; i < pages; i++) {
            objects.add("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 300 400] /Resources << /Font << /F1 3 0 R >> >> /Contents " + (5 + 2 * i) + " 0 R >>");
            String text = "BT /F1 14 Tf 30 360 Td (" + title.replaceAll("[^ -~]", "?") + " - page " + (i + 1) + ") Tj ET";
            objects.add("<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream");
        }
        StringBuilder out = new StringBuilder("%PDF-1.4\n");
        List<Integer> offsets = new ArrayList<>();
        for (int i = 0; i < objects.size(); i++) {
            offsets.add(out.length());
            out.append(i + 1).append(" 0 obj\n").append(objects.get(i)).append("\nendobj\n");
        }
        int xref = out.length();
        out.append("xref\n0 ").append(objects.size() + 1).append("\n0000000000 65535 f \n");
        for (int offset : offsets) out.append(String.format("%010d 00000 n \n", offset));
        out.append("trailer\n<< /Size ").append(objects.size() + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        return out.toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    static byte[] zip(String[] names, String text) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (String name : names) {
                zip.putNextEntry(new ZipEntry(name));
                zip.write(("<html><body><h1>" + text + "</h1></body></html>").getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    static byte[] image(Color color, String format) throws IOException {
        BufferedImage image = new BufferedImage(60, 80, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 60; x++) for (int y = 0; y < 80; y++) image.setRGB(x, y, color.getRGB());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, format, out);
        return out.toByteArray();
    }

    // ---- requests -----------------------------------------------------------------------

    static Map<String, List<String>> form(HttpExchange exchange) throws IOException {
        Map<String, List<String>> map = new LinkedHashMap<>();
        parse(exchange.getRequestURI().getRawQuery(), map);
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            parse(new String(StubServer.body(exchange), StandardCharsets.UTF_8), map);
        }
        return map;
    }

    static void parse(String form, Map<String, List<String>> into) {
        if (form == null || form.isEmpty()) return;
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            into.computeIfAbsent(key, k -> new ArrayList<>()).add(value);
        }
    }

    static String one(Map<String, List<String>> form, String key) {
        List<String> values = form.get(key);
        return values == null || values.isEmpty() ? "" : values.get(values.size() - 1);
    }

    static JSONObject reply(int code, String desc) {
        JSONObject json = new JSONObject(true);
        json.put("_APP_RESULT_OPT_CODE", code);
        json.put("_APP_RESULT_OPT_DESC", desc);
        return json;
    }

    static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    Session session(String token) {
        Session session = token == null ? null : tokens.get(token);
        return session != null && session.expiresAt > System.currentTimeMillis() ? session : null;
    }

    void service(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring(SAAS.length());
        Map<String, List<String>> form = form(exchange);
        String appId = one(form, "appId");
        if (one(form, "clientId").isEmpty() || appId.isEmpty()
                || !md5("appId=" + appId + "&secretKey=" + SECRET).equals(one(form, "sign"))) {
            JSONObject json = reply(501001, "sign check failed");
            json.put("statusCode", "501001");
            StubServer.sendJson(exchange, json);
            return;
        }
        if (name.equals("auth/accessToken.json")) {
            StubServer.sendJson(exchange, signIn(one(form, "clientId"), one(form, "device_id")));
            return;
        }
        String token = one(form, "access_token");
        Session session = session(token);
        if (session == null) {
            boolean known = tokens.containsKey(token);
            JSONObject json = reply(known ? 501095 : 501096, known ? "access_token expired" : "access_token invalid");
            json.put("statusCode", known ? "501095" : "501096");
            StubServer.sendJson(exchange, json);
            return;
        }
        StubServer.sendJson(exchange, answer(name, form, session));
    }

    JSONObject signIn(String clientId, String deviceId) {
        Session session = new Session();
        session.clientId = clientId;
        session.userId = "u" + md5(clientId + "/" + deviceId).substring(0, 10);
        session.expiresAt = System.currentTimeMillis() + tokenLifetimeMillis;
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, session);

        JSONObject accessToken = new JSONObject(true);
        accessToken.put("access_token", token);
        accessToken.put("expires_in", tokenLifetimeMillis / 1000);
        JSONObject user = new JSONObject(true);
        user.put("user_id", session.userId);
        user.put("reg_name", session.userId);
        user.put("user_type", 1);
        user.put("xd", 2);
        user.put("deviceBean", device());
        JSONArray servers = new JSONArray();
        for (String[] s : new String[][]{{"10000", "1"}, {"10001", "1"}, {"10002", "1"}, {"10003", "0"}}) {
            JSONObject host = new JSONObject(true);
            host.put("server_id", s[0]);
            host.put("host", server.baseUrl());
            host.put("sign_type", Integer.parseInt(s[1]));
            servers.add(host);
        }
        JSONArray functions = new JSONArray();
        for (String f : FUNCTIONS) functions.add("BookDownLoadManager.getInstance()." + f);
        JSONObject dataMap = new JSONObject(true);
        dataMap.put("access_token", accessToken);
        dataMap.put("user_bean", user);
        dataMap.put("server_list", servers);
        dataMap.put("function_list", functions);
        JSONObject json = reply(OK, "ok");
        json.put("dataMap", dataMap);
        server.record("textbook", "sign-in " + session.userId);
        return json;
    }

    static JSONObject device() {
        JSONObject device = new JSONObject(true);
        device.put("device_id", "standin-storage");
        device.put("service_type", 2);
        return device;
    }

    boolean open(String bookId) {
        JSONObject book = books.get(bookId);
        return book != null && (book.getIntValue("show") == 1 || paid.contains(bookId));
    }

    JSONObject answer(String name, Map<String, List<String>> form, Session session) {
        JSONObject json = reply(OK, "ok");
        String userId = session.userId;
        switch (name) {
            case "auth/getDevice.json":
                json.put("deviceBean", device());
                return json;
            case "tb3/constant/getServerTime.json":
                json.put("serverTime", System.currentTimeMillis());
                return json;
            case "constant/static_cascade.json": {
                JSONObject meta = new JSONObject(true);
                meta.put("publisher", cascade("出版社", "1", "示例教育出版社"));
                meta.put("rkxd", cascade("学段", "2", "小学", "3", "初中"));
                meta.put("nj", cascade("年级", "7", "七年级"));
                meta.put("zxxkc", cascade("学科", SUBJECTS));
                json.put("static_metadata", meta);
                return json;
            }
            case "textbook/query.json": {
                JSONArray list = new JSONArray();
                for (String id : books.keySet()) {
                    JSONObject item = listItem(id);
                    JSONObject detail = item.getJSONObject("detail");
                    boolean match = true;
                    for (String key : new String[]{"rkxd", "nj", "zxxkc_name"}) {
                        String want = one(form, key);
                        if (!want.isEmpty() && !want.equals(detail.getString(key))) match = false;
                    }
                    // a subject id from the cascade's zxxkc list
                    String subject = one(form, "zxxkc");
                    if (!subject.isEmpty() && !detail.getString("zxxkc_name").equals(subjectName(subject))) match = false;
                    if (match) list.add(item);
                }
                JSONObject data = new JSONObject(true);
                data.put("total", list.size());
                data.put("list", list);
                json.put("data", data);
                return json;
            }
            case "textbook/usersBooks.json": {
                JSONArray list = new JSONArray();
                for (String id : userBooks.getOrDefault(userId, Set.of())) list.add(listItem(id));
                json.put("list", list);
                return json;
            }
            case "textbook/tById.json": {
                String id = one(form, "id");
                if (!books.containsKey(id)) return reply(501201, "no such book");
                json.put("textbook", textbook(id));
                return json;
            }
            case "textbook/detail.json": {
                String id = one(form, "id");
                if (!books.containsKey(id)) return reply(501201, "no such book");
                json.put("data", detail(id));
                return json;
            }
            case "textbook/clist.json": {
                JSONArray list = new JSONArray();
                for (String id : form.getOrDefault("ids", List.of())) list.addAll(sections.getOrDefault(id, List.of()));
                json.put("chapterlist", list);
                return json;
            }
            case "tbuser/save.json": {
                String id = one(form, "textbookId");
                boolean open = open(id);
                if (open) userBooks.computeIfAbsent(userId, k -> ConcurrentHashMap.newKeySet()).add(id);
                json.put("returnFlag", open ? 1 : 0);
                return json;
            }
            case "textbook/check_tbrenew.json": {
                JSONArray list = new JSONArray();
                JSONArray asked = JSON.parseArray(one(form, "tb_list").isEmpty() ? "[]" : one(form, "tb_list"));
                for (Object o : asked) {
                    JSONObject entry = (JSONObject) o;
                    JSONObject book = books.get(entry.getString("tb_id"));
                    if (book == null) continue;
                    JSONObject item = new JSONObject(true);
                    item.put("tb_id", entry.getString("tb_id"));
                    item.put("renew", entry.getIntValue("tb_version") < book.getIntValue("version")
                            || entry.getIntValue("res_version") < book.getIntValue("version"));
                    list.add(item);
                }
                json.put("tb_list", list);
                return json;
            }
            case "textbook/tbrenew.json": {
                String id = one(form, "tb_id");
                if (!open(id)) return reply(501202, "book is locked");
                JSONObject map = new JSONObject(true);
                map.put("tb_version", books.get(id).getIntValue("version"));
                map.put("res_version", books.get(id).getIntValue("version"));
                map.put("ex_rely", "");
                json.put("tb_map", map);
                json.put("res_list", new JSONArray());
                return json;
            }
            case "textbook/activeBook.json":
                server.record("textbook", "activation refused: " + one(form, "code"));
                return reply(501301, "激活码无效");
            case "resource/resInfo.json": {
                String id = one(form, "id");
                String bookId = id.startsWith("res_") && id.endsWith("_1") ? id.substring(4, id.length() - 2) : "";
                if (!books.containsKey(bookId)) return reply(501401, "no such resource");
                JSONObject res = new JSONObject(true);
                res.put("id", id);
                res.put("name", books.get(bookId).getString("name") + " 插图");
                res.put("file_path", "/pub_cloud/60/" + id + ".png");
                res.put("file_format", ".png");
                res.put("file_size", new File(root, "/pub_cloud/60/" + id + ".png").length());
                res.put("images", JSON.parseArray("[\"/pub_cloud/60/" + id + ".png\"]"));
                json.put("res", res);
                return json;
            }
            case "rss/urlSignature.do": {
                String path = one(form, "filePath");
                if (!path.startsWith("/pub_cloud/user/" + userId + "/") || path.contains("..")) {
                    return reply(501501, "not your folder");
                }
                json.put("RESULT_URL", signedUrl(path, "PUT"));
                return json;
            }
            case "resuser/list.json":
                json.put("resList", userResources(userId, one(form, "tbId")));
                return json;
            case "resuser/save.json": {
                JSONArray result = new JSONArray();
                for (Object o : JSON.parseArray(one(form, "resList"))) {
                    JSONObject sent = (JSONObject) o;
                    JSONObject kept = new JSONObject(true);
                    for (String key : new String[]{"resourceId", "tbId", "chapterId", "resourceName", "resourceType",
                            "filePath", "fileFormat", "ctreePos", "sModifyTime", "fileSize", "dzwjlx"}) {
                        kept.put(key, sent.get(key));
                    }
                    String id = sent.getString("resourceId");
                    if (id == null || id.isEmpty()) id = "r" + ids.incrementAndGet();
                    kept.put("resourceId", id);
                    kept.put("userId", userId);
                    kept.put("resourcePosition", "3");
                    resources.put(id, kept);
                    result.add(JSON.parseObject("{\"id\":\"" + id + "\"}"));
                }
                json.put("listResult", result);
                return json;
            }
            case "resuser/remove.json": {
                JSONObject res = resources.get(one(form, "id"));
                if (res == null || !userId.equals(res.getString("userId"))) return reply(501402, "no such resource");
                resources.remove(one(form, "id"));
                json.put("resList", userResources(userId, res.getString("tbId")));
                return json;
            }
            case "statistic/readingTime.json":
            case "statistic/addOnlineTime.json":
            case "statistic/addActiveDetail.json": {
                JSONObject record = new JSONObject(true);
                record.put("kind", name.substring(name.indexOf('/') + 1, name.indexOf('.')));
                record.put("userId", userId);
                for (Map.Entry<String, List<String>> e : form.entrySet()) {
                    if (!Set.of("access_token", "clientId", "appId", "sign").contains(e.getKey())) record.put(e.getKey(), one(form, e.getKey()));
                }
                server.record("statistics", record.toJSONString());
                return json;
            }
            default:
                return reply(404, "no such endpoint: " + name);
        }
    }

    /** The subjects of the cascade list, id then name. */
    static final String[] SUBJECTS = {"1", "语文", "2", "数学", "3", "英语"};

    static String subjectName(String id) {
        for (int i = 0; i < SUBJECTS.length; i += 2) if (SUBJECTS[i].equals(id)) return SUBJECTS[i + 1];
        return "";
    }

    /** One cascade list: its name and its {id, value} choices. */
    static JSONObject cascade(String name, String... idValues) {
        JSONArray content = new JSONArray();
        for (int i = 0; i < idValues.length; i += 2) {
            JSONObject choice = new JSONObject(true);
            choice.put("id", idValues[i]);
            choice.put("value", idValues[i + 1]);
            content.add(choice);
        }
        JSONObject list = new JSONObject(true);
        list.put("name", name);
        list.put("content", content);
        return list;
    }

    JSONArray userResources(String userId, String bookId) {
        JSONArray list = new JSONArray();
        for (JSONObject res : resources.values()) {
            if (userId.equals(res.getString("userId")) && bookId.equals(res.getString("tbId"))) list.add(res);
        }
        return list;
    }

    JSONObject listItem(String id) {
        JSONObject book = books.get(id);
        JSONObject item = new JSONObject(true);
        item.put("id", id);
        item.put("name", book.getString("name"));
        item.put("cover_img_url", "/pub_cloud/10/" + id + "/cover.png");
        JSONObject detail = new JSONObject(true);
        detail.put("show", open(id) ? 1 : book.getIntValue("show"));
        detail.put("download", open(id));
        detail.put("edition", "示例教育出版社");
        detail.put("fascicule_name", book.getString("fascicule"));
        detail.put("nj", "7");
        detail.put("nj_name", "七年级");
        detail.put("rkxd", "3");
        detail.put("zxxkc_name", book.getString("subject"));
        detail.put("pub_time", "2024-06-01 08:00:00");
        detail.put("book_size", book.getLongValue("bookSize"));
        detail.put("res_size", book.getLongValue("resSize"));
        item.put("detail", detail);
        return item;
    }

    JSONObject textbook(String id) {
        JSONObject book = books.get(id);
        JSONObject tb = new JSONObject(true);
        tb.put("id", id);
        tb.put("name", book.getString("name"));
        tb.put("zxxkcName", book.getString("subject"));
        tb.put("fasciculeName", book.getString("fascicule"));
        tb.put("njName", "七年级");
        tb.put("nj", 7);
        tb.put("rkxd", 3);
        tb.put("ed", "示例教育出版社");
        tb.put("coverImage", "/pub_cloud/10/" + id + "/cover.png");
        tb.put("bookSize", book.getLongValue("bookSize"));
        tb.put("resSize", book.getLongValue("resSize"));
        tb.put("tbVersion", book.getIntValue("version"));
        tb.put("resVersion", book.getIntValue("version"));
        tb.put("exRely", "");
        tb.put("publicationTime", "2024-06-01");
        tb.put("sModifyTime", "2024-06-01 08:00:00");
        return tb;
    }

    JSONObject detail(String id) {
        JSONObject book = books.get(id);
        JSONObject data = new JSONObject(true);
        data.put("id", id);
        data.put("name", book.getString("name"));
        data.put("content", book.getString("name") + "，共" + sections.get(id).size() + "章。");
        data.put("edition", "示例编写组");
        data.put("publish_time", "2024年6月第1版");
        data.put("pub_time", book.getString("pubTime"));
        data.put("publisher", "1");
        data.put("series", "义务教育教科书");
        data.put("book_size", book.getLongValue("bookSize"));
        data.put("res_size", book.getLongValue("resSize"));
        data.put("res_count", String.valueOf(sections.get(id).size()));
        data.put("down_times", userBooks.values().stream().filter(s -> s.contains(id)).count());
        data.put("folio", "16开");
        data.put("isbn", "978-7-000-00000-" + (id.length() % 10));
        data.put("show", open(id) ? 1 : book.getIntValue("show"));
        JSONObject urls = new JSONObject(true);
        urls.put("head", "/pub_cloud/10/" + id + "/cover.png");
        for (int i = 1; i <= 3; i++) urls.put("body" + i, "/pub_cloud/10/" + id + "/body" + i + ".png");
        data.put("urls", urls);
        return data;
    }

    // ---- the file servers ---------------------------------------------------------------

    String signature(String path, long expires, String method) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(fileKey, "HmacSHA256"));
            byte[] sig = mac.doFinal((method + "\n" + path + "\n" + expires).getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : sig) hex.append(String.format("%02x", b & 0xff));
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    String signedUrl(String path, String method) {
        long expires = System.currentTimeMillis() / 1000 + 600;
        return server.baseUrl() + path + "?expires=" + expires + "&sign=" + signature(path, expires, method);
    }

    /** Who may read a path: images and tools anyone, a book's files while it is open, user files their owner. */
    boolean readable(String path, String userId) {
        String[] parts = path.split("/");
        if (parts.length < 4) return false;
        switch (parts[2]) {
            case "10":
            case "20":
            case "60":
            case "100":
            case "110":
                return true;
            case "21":
            case "30":
            case "51":
                return open(parts[3]);
            case "user":
                return userId == null ? new File(root, path).isFile() : parts[3].equals(userId);
            default:
                return false;
        }
    }

    void files(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, List<String>> query = new LinkedHashMap<>();
        parse(exchange.getRequestURI().getRawQuery(), query);
        String method = exchange.getRequestMethod();
        if (path.contains("..")) {
            StubServer.send(exchange, 400, "text/plain", new byte[0]);
            return;
        }
        if (method.equals("POST")) {
            upload(exchange, path, false);
            return;
        }
        boolean signed = false;
        if (!one(query, "sign").isEmpty()) {
            long expires = Long.parseLong(one(query, "expires"));
            signed = expires * 1000 > System.currentTimeMillis()
                    && signature(path, expires, method).equals(one(query, "sign"));
            if (!signed) {
                StubServer.send(exchange, 403, "text/plain", "bad or stale signature".getBytes(StandardCharsets.UTF_8));
                return;
            }
        }
        File file = new File(root, path);
        if (method.equals("PUT")) {
            if (signed) upload(exchange, path, true);
            else StubServer.send(exchange, 403, "text/plain", "not signed".getBytes(StandardCharsets.UTF_8));
            return;
        }
        if ("0".equals(one(query, "signType"))) {
            // trades a token address for a signed one
            JSONObject json;
            if (readable(path, null) && file.isFile()) {
                json = reply(OK, "ok");
                json.put("RESULT_URL", signedUrl(path, "GET"));
            } else {
                json = reply(501502, "locked or missing");
            }
            StubServer.sendJson(exchange, json);
            return;
        }
        if (!signed) {
            Session session = session(one(query, "access_token"));
            boolean allowed = query.containsKey("access_token")
                    ? session != null && readable(path, session.userId)
                    : path.startsWith("/pub_cloud/10/") || path.startsWith("/pub_cloud/100/10/") || path.startsWith("/pub_cloud/60/");
            if (query.containsKey("access_token") && session == null) {
                JSONObject json = reply(501095, "access_token expired");
                json.put("statusCode", tokens.containsKey(one(query, "access_token")) ? "501095" : "501096");
                StubServer.sendJson(exchange, json);
                return;
            }
            if (!allowed) {
                StubServer.send(exchange, 403, "text/plain", "locked".getBytes(StandardCharsets.UTF_8));
                return;
            }
        }
        if (!file.isFile()) {
            StubServer.send(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        String type = path.endsWith(".json") ? "application/json;charset=UTF-8"
                : path.endsWith(".pdf") ? "application/pdf" : "application/octet-stream";
        byte[] bytes = Files.readAllBytes(file.toPath());
        if (fileBytesPerSecond > 0 && (path.endsWith(".pdf") || path.endsWith(".zip"))) {
            sendSlowly(exchange, type, bytes);
            return;
        }
        StubServer.send(exchange, 200, type, bytes);
    }

    /**
     * A book's or periodical's file over a slow link: fileBytesPerSecond, in tenth-second steps;
     * set back to 0, the rest goes at once. A client that goes away ends it.
     */
    void sendSlowly(HttpExchange exchange, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, bytes.length);
        try (java.io.OutputStream out = exchange.getResponseBody()) {
            for (int sent = 0; sent < bytes.length; ) {
                int rate = fileBytesPerSecond;
                int step = rate > 0 ? Math.min(bytes.length - sent, Math.max(1, rate / 10)) : bytes.length - sent;
                out.write(bytes, sent, step);
                out.flush();
                sent += step;
                if (rate > 0) Thread.sleep(100);
            }
        } catch (IOException | InterruptedException e) {
            // the client cancelled
        }
    }

    /** A signed PUT, or a POST with the access token and the file headers, into the user's folder. */
    void upload(HttpExchange exchange, String path, boolean signed) throws IOException {
        String target = path;
        if (!signed) {
            Session session = session(exchange.getRequestHeaders().getFirst("access_token"));
            String dest = exchange.getRequestHeaders().getFirst("FileUploadDestPath");
            String fileName = exchange.getRequestHeaders().getFirst("FileName");
            String ext = exchange.getRequestHeaders().getFirst("FileExt");
            if (session == null || dest == null || fileName == null) {
                StubServer.send(exchange, 403, "text/plain", "not allowed".getBytes(StandardCharsets.UTF_8));
                return;
            }
            if (!dest.startsWith("/")) dest = "/" + dest;
            if (!dest.endsWith("/")) dest += "/";
            target = dest + fileName + (ext == null || ext.isEmpty() ? "" : "." + ext);
            if (!target.startsWith("/pub_cloud/user/" + session.userId + "/") || target.contains("..")) {
                StubServer.send(exchange, 403, "text/plain", "not your folder".getBytes(StandardCharsets.UTF_8));
                return;
            }
        } else if (!path.startsWith("/pub_cloud/user/")) {
            StubServer.send(exchange, 403, "text/plain", "not allowed".getBytes(StandardCharsets.UTF_8));
            return;
        }
        byte[] body = StubServer.body(exchange);
        write(target, body);
        server.record("textbook-upload", target + " (" + body.length + " bytes)");
        StubServer.send(exchange, 200, "text/plain", new byte[0]);
    }
}
