/*
 * Stand-in back end, e-book files: the book file server that DTEbookDownloadService downloads from
 * (GET /ebook_file/<ebook_id>/<path>). At start it makes one small e-book, BOOK_ID, in its data
 * folder: every file stored as the e-book module reads it (content files zlib-compressed with the
 * module's XOR over a 4-byte header, .ts segments with the per-77-byte XOR over a 4-byte header,
 * one file in the native library's format, the playlist plain), and beside it, under
 * ebook_plain/, the plain bytes each was made from. A path the book does not hold answers 404.
 */
package standin;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.Deflater;

public class EbookService {

    public static final String BOOK_ID = "1001";
    public static final String PATH = "/ebook_file/";
    /** A compressed content file, a file in the native library's format, a playlist and its segments. */
    public static final String CONFIG = "/app/data/book/config.xml";
    public static final String PAGES = "/configs/pagesConfig.xml";
    public static final String M3U8 = "/app/video/v1/index.m3u8";
    public static final String[] SEGMENTS = {"seg0.ts", "seg1.ts", "seg2.ts"};
    public static final String[] DURATIONS = {"4.0", "6.5", "3.5"};

    private static final byte[] HEADER = {0x44, 0x54, 0x00, 0x01};
    private static final byte[] NATIVE_HEADER = {0x3f, 0x3f, 0x00, 0x03};

    public static void register(StubServer server) throws IOException {
        File served = new File(server.dataDir, "ebook_file");
        makeBook(server.dataDir);
        server.handle(PATH, exchange -> {
            File file = new File(served, exchange.getRequestURI().getPath().substring(PATH.length()));
            if (!"GET".equals(exchange.getRequestMethod()) || !file.isFile()
                    || !file.getCanonicalPath().startsWith(served.getCanonicalPath())) {
                StubServer.send(exchange, 404, "text/plain", "no such file".getBytes(StandardCharsets.UTF_8));
                return;
            }
            server.record("ebook", exchange.getRequestURI().getPath());
            StubServer.send(exchange, 200, "application/octet-stream", Files.readAllBytes(file.toPath()));
        });
    }

    /** The plain bytes that the served file at path (e.g. CONFIG) of BOOK_ID was made from. */
    public static File plain(StubServer server, String path) {
        return new File(server.dataDir, "ebook_plain/" + BOOK_ID + path);
    }

    private static void makeBook(File dataDir) throws IOException {
        String config = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<book id=\"" + BOOK_ID
                + "\" name=\"示例电子书\">\n  <page index=\"1\" image=\"img/p1.png\"/>\n"
                + "  <page index=\"2\" image=\"img/p2.png\"/>\n  <video src=\"app/video/v1/index.m3u8\"/>\n</book>\n";
        write(dataDir, CONFIG, config.getBytes(StandardCharsets.UTF_8), concat(HEADER, xorContent(deflate(
                config.getBytes(StandardCharsets.UTF_8)))));
        byte[] pages = "<pages count=\"2\"/>\n".getBytes(StandardCharsets.UTF_8);
        write(dataDir, PAGES, pages, concat(NATIVE_HEADER, pages));
        StringBuilder m3u8 = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:7\n#EXT-X-MEDIA-SEQUENCE:0\n");
        String dir = M3U8.substring(0, M3U8.lastIndexOf('/') + 1);
        for (int i = 0; i < SEGMENTS.length; i++) {
            m3u8.append("#EXTINF:").append(DURATIONS[i]).append(",\n").append(SEGMENTS[i]).append('\n');
            byte[] ts = transportStream(i, 3 + i);
            write(dataDir, dir + SEGMENTS[i], ts, concat(HEADER, xorTs(ts)));
        }
        m3u8.append("#EXT-X-ENDLIST\n");
        byte[] playlist = m3u8.toString().getBytes(StandardCharsets.UTF_8);
        write(dataDir, M3U8, playlist, playlist);
    }

    private static void write(File dataDir, String path, byte[] plain, byte[] served) throws IOException {
        File out = new File(dataDir, "ebook_file/" + BOOK_ID + path);
        File in = new File(dataDir, "ebook_plain/" + BOOK_ID + path);
        out.getParentFile().mkdirs();
        in.getParentFile().mkdirs();
        Files.write(out.toPath(), served);
        Files.write(in.toPath(), plain);
    }

    /** packets 188-byte MPEG-TS packets: sync byte 0x47, the segment's number, then counting bytes. */
    private static byte[] transportStream(int segment, int packets) {
        byte[] ts = new byte[188 * packets];
        for (int i = 0; i < ts.length; i++) {
            ts[i] = i % 188 == 0 ? 0x47 : i % 188 == 1 ? (byte) segment : (byte) (i * 31 + segment);
        }
        return ts;
    }

    private static byte[] deflate(byte[] plain) {
        Deflater deflater = new Deflater();
        deflater.setInput(plain);
        deflater.finish();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        while (!deflater.finished()) out.write(buffer, 0, deflater.deflate(buffer));
        deflater.end();
        return out.toByteArray();
    }

    /** The content files' XOR: the last byte of each of the first 9 blocks of size/9 bytes (every byte below 9). */
    private static byte[] xorContent(byte[] data) {
        byte[] array = data.clone();
        int stepSize = array.length / 9;
        int loop = 9;
        if (stepSize == 0) {
            stepSize = 1;
            loop = array.length;
        }
        for (int i = 1, count = loop; i <= loop; i++, count--) {
            array[stepSize * i - 1] ^= (byte) (stepSize * count);
        }
        return array;
    }

    /** The segments' XOR: the first 3 bytes of each group of 77, by position. */
    private static byte[] xorTs(byte[] data) {
        byte[] array = data.clone();
        for (int i = 0; array.length - 77 * i >= 3; i++) {
            array[77 * i] ^= (byte) (77 * i + 2);
            array[77 * i + 1] ^= (byte) (77 * i + 1);
            array[77 * i + 2] ^= (byte) (77 * i);
        }
        return array;
    }

    private static byte[] concat(byte[] a, byte[] b) {
        byte[] out = new byte[a.length + b.length];
        System.arraycopy(a, 0, out, 0, a.length);
        System.arraycopy(b, 0, out, a.length, b.length);
        return out;
    }
}
