/*
 * Stand-in back end, the subject tools' packages on the tool file server (id 10001, under
 * /pub_cloud/110/) and the reader scripts (/pub_cloud/20/), which cannot be had. At start it
 * makes them in the textbook file tree that TextbookService serves: the geometry tool
 * (1001/applyZip/GGB.tool), the hanzi cards (1003/applyZip/cartTool.zip), one voice-evaluation
 * package per free book (1004/applyZip/<bookId>.zip, each with booklist.json naming those
 * books), and hanzi.zip, the scripts the hanzi cards load from /20/. Tool packages are in the
 * package format util.filedecode.DecodeFile reads: "PSTP", a key byte k, then the zip with
 * byte i stored as zip[i] ^ ((k + i) & 0xFF).
 */
package standin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class SubjectToolPackages {

    public static void register(StubServer server) throws IOException {
        File root = new File(server.dataDir, "textbook");
        Map<String, String> ggb = new LinkedHashMap<>();
        ggb.put("ggb_index.html", page("几何画板", "ggb.js"));
        ggb.put("ggb.js", "document.title = 'ggb ready';\n");
        write(root, "/pub_cloud/110/1001/applyZip/GGB.tool", encode(zip(ggb)));

        Map<String, String> cards = new LinkedHashMap<>();
        cards.put("index.html", page("汉字卡片", "../20/hanzi.js"));
        write(root, "/pub_cloud/110/1003/applyZip/cartTool.zip", encode(zip(cards)));

        Map<String, String> scripts = new LinkedHashMap<>();
        scripts.put("hanzi.js", "document.title = 'hanzi ready';\n");
        write(root, "/pub_cloud/20/hanzi.zip", zip(scripts));

        String[] freeBooks = {"tb_math_7a", "tb_chinese_7a"};
        JSONArray list = new JSONArray();
        for (String id : freeBooks) list.add(new JSONObject().fluentPut("bookId", id));
        String booklist = new JSONObject().fluentPut("bookList", list).toJSONString();
        for (String id : freeBooks) {
            Map<String, String> voice = new LinkedHashMap<>();
            voice.put("booklist.json", booklist);
            voice.put(id + "/index.html", page("语音评测 " + id, "eva.js"));
            write(root, "/pub_cloud/110/1004/applyZip/" + id + ".zip", encode(zip(voice)));
        }
    }

    static String page(String title, String script) {
        return "<html><head><script src=\"" + script + "\"></script></head><body><h1>" + title + "</h1></body></html>";
    }

    static byte[] zip(Map<String, String> entries) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (Map.Entry<String, String> entry : entries.entrySet()) {
                zip.putNextEntry(new ZipEntry(entry.getKey()));
                zip.write(entry.getValue().getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    /** The tool package format (see the top of this file), with a fresh key each time. */
    static byte[] encode(byte[] zip) {
        int key = new Random().nextInt(256);
        byte[] out = new byte[zip.length + 5];
        out[0] = 'P';
        out[1] = 'S';
        out[2] = 'T';
        out[3] = 'P';
        out[4] = (byte) key;
        for (int i = 0; i < zip.length; i++) out[i + 5] = (byte) (zip[i] ^ ((key + i) & 0xFF));
        return out;
    }

    static void write(File root, String path, byte[] bytes) throws IOException {
        File file = new File(root, path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), bytes);
    }
}
