/*
 * Checks DTDecryptUtil against encoded book files served by the StubServer from StandIn.start().
 * Each file must decode to the same bytes as its plain copy from EbookService.plain, whether the
 * result is bytes, a reader, a string or an output file. Missing, damaged and cut-off inputs must
 * give null, an empty string, no output file or an exception, depending on the method. The
 * playlist helpers are checked against the served m3u8, and a one-segment local playlist is built
 * and read back. Each test gets a fresh server and temp output folder.
 */
package com.dorlavio.dtedu.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.stream.Collectors;

import standin.EbookService;
import standin.StandIn;
import standin.StubServer;

/** The stand-in book's files decode to the bytes they were made from; the playlist helpers read it. */
@RunWith(RobolectricTestRunner.class)
public class DTDecryptUtilTest {

    private StubServer server;
    private File out;
    private final DTDecryptUtil decrypt = new DTDecryptUtil();

    @Before
    public void setUp() throws Exception {
        server = StandIn.start();
        // A new temp folder per test, so output files never meet those of another test.
        out = Files.createTempDirectory("dt-out").toFile();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Path of the encoded copy under the server's data folder: served(EbookService.CONFIG) is
     * dataDir/ebook_file/ followed by BOOK_ID and CONFIG.
     */
    private String served(String path) {
        return new File(server.dataDir, "ebook_file/" + EbookService.BOOK_ID + path).getPath();
    }

    /**
     * The expected bytes, from the unencoded copy EbookService keeps for the same path.
     */
    private byte[] plain(String path) throws Exception {
        return Files.readAllBytes(EbookService.plain(server, path).toPath());
    }

    @Test
    public void contentFilesAndSegmentsDecodeToTheirPlainBytes() throws Exception {
        assertArrayEquals(plain(EbookService.CONFIG), decrypt.decryptForByte(served(EbookService.CONFIG)));
        // The lines are joined with a newline and one is added at the end, because lines() drops
        // the line breaks. The check therefore holds only if the plain config uses newline endings
        // and ends with exactly one.
        try (BufferedReader reader = decrypt.decrypt(served(EbookService.CONFIG))) {
            assertEquals(new String(plain(EbookService.CONFIG), StandardCharsets.UTF_8),
                    reader.lines().collect(Collectors.joining("\n", "", "\n")));
        }
        // the native library's format (header 3f 3f 00 03)
        assertEquals(new String(plain(EbookService.PAGES), StandardCharsets.UTF_8), decrypt.decryptFileToString(served(EbookService.PAGES)));

        // written into folders that do not exist yet
        File config = new File(out, "a/b/config.xml");
        decrypt.decrypt(served(EbookService.CONFIG), config.getPath());
        assertArrayEquals(plain(EbookService.CONFIG), Files.readAllBytes(config.toPath()));
        for (String seg : EbookService.SEGMENTS) {
            File ts = new File(out, "video/out/" + seg);
            // Each segment goes into out/video/out/, which does not exist yet either; the
            // assertion message names the segment that failed.
            decrypt.decryptTsFile(served("/app/video/v1/" + seg), ts.getPath());
            assertArrayEquals(seg, plain("/app/video/v1/" + seg), Files.readAllBytes(ts.toPath()));
        }

        String sha = DTFileSHA256Util.Companion.newInstance().getFileSHA256(config);
        StringBuilder hex = new StringBuilder();
        // Lowercase hex of the digest, two digits per byte through %02x, which is the form
        // getFileSHA256 is expected to return.
        for (byte b : MessageDigest.getInstance("SHA-256").digest(plain(EbookService.CONFIG))) hex.append(String.format("%02x", b));
        assertEquals(hex.toString(), sha);
    }

    @Test
    public void missingOrDamagedFilesGiveNoContent() throws Exception {
        String missing = new File(out, "none.xml").getPath();
        // For a missing path, decrypt and decryptForByte give null, and decryptFileToString gives
        // an empty string rather than null.
        assertNull(decrypt.decrypt(missing));
        assertEquals("", decrypt.decryptFileToString(missing));
        assertNull(decrypt.decryptForByte(missing));
        assertNull(DTFileSHA256Util.Companion.newInstance().getFileSHA256(new File(missing)));
        try {
            // Unlike the other readers, decryptTsFile reports a missing input by throwing
            // FileNotFoundException.
            decrypt.decryptTsFile(missing, new File(out, "x.ts").getPath());
            fail("a missing segment must throw");
        } catch (FileNotFoundException expected) {
        }
        // an earlier output is removed even when the input is missing
        File earlier = new File(out, "earlier.xml");
        Files.write(earlier.toPath(), new byte[]{1});
        decrypt.decrypt(missing, earlier.getPath());
        assertFalse(earlier.exists());
        // not zlib after the XOR
        File damaged = new File(out, "damaged.xml");
        Files.write(damaged.toPath(), "DT\0\1 not compressed at all".getBytes(StandardCharsets.UTF_8));
        // A decode failure looks the same to callers as a missing file: an empty string, null, and
        // no output file written.
        assertEquals("", decrypt.decryptFileToString(damaged.getPath()));
        assertNull(decrypt.decrypt(damaged.getPath()));
        File decoded = new File(out, "decoded.xml");
        decrypt.decrypt(damaged.getPath(), decoded.getPath());
        assertFalse(decoded.exists());
        // a download cut off after two bytes
        String truncated = new File(out, "truncated.xml").getPath();
        Files.write(new File(truncated).toPath(), new byte[]{0x3f, 0x3f});
        assertNull(decrypt.decrypt(truncated));
        assertNull(decrypt.decryptForByte(truncated));
        assertEquals("", decrypt.decryptFileToString(truncated));
        decrypt.decrypt(truncated, decoded.getPath());
        assertFalse(decoded.exists());
        // IOException is the parent of FileNotFoundException, so a truncated segment may fail with
        // either.
        try {
            decrypt.decryptTsFile(truncated, new File(out, "x.ts").getPath());
            fail("a truncated segment must throw");
        } catch (IOException expected) {
        }
    }

    @Test
    public void segmentThatCannotBeWrittenThrows() throws Exception {
        File video = new File(out, "video");
        Files.write(video.toPath(), new byte[]{1}); // a file where the output's folder belongs
        try {
            // The output's parent path is taken by a plain file, so its folder cannot be made and
            // the write fails; decryptTsFile must throw instead of returning quietly.
            decrypt.decryptTsFile(served("/app/video/v1/" + EbookService.SEGMENTS[0]), new File(video, "seg0.ts").getPath());
            fail("a segment that cannot be written must throw");
        } catch (IOException expected) {
        }
    }

    @Test
    public void playlistHelpersGiveDurationsNamesAndIndexes() throws Exception {
        String m3u8 = served(EbookService.M3U8);
        assertEquals(14000f, decrypt.getVideoLength(m3u8), 0.01f);
        assertEquals(Arrays.asList(EbookService.SEGMENTS), decrypt.getVideoName(m3u8));
        assertEquals(Arrays.asList(EbookService.DURATIONS), decrypt.getVideoTsTime(m3u8));
        assertEquals(10500f, decrypt.getTimeByTsIndex(m3u8, 2), 0.01f);
        // There are three segments (getVideoIndex gives 3 past the end), so the last four are all
        // of them and this equals the full length.
        assertEquals(14000f, decrypt.getLastFourTsLength(m3u8), 0.01f);
        // one before the segment whose end first passes the time, never below 0; past the end, the count
        assertEquals(0, decrypt.getVideoIndex(0f, m3u8));
        assertEquals(0, decrypt.getVideoIndex(5000f, m3u8));
        assertEquals(1, decrypt.getVideoIndex(12000f, m3u8));
        assertEquals(3, decrypt.getVideoIndex(20000f, m3u8));
        assertTrue(decrypt.isVideoInM3u8(m3u8, "seg1.ts"));
        assertFalse(decrypt.isVideoInM3u8(m3u8, "seg9.ts"));

        // a local playlist of one segment: header, the segment's entry, the end
        String local = new File(out, "local/index.m3u8").getPath();
        // Order matters: the header taken from the served playlist comes first, then the entry for
        // seg1.ts, then the given end line. The local/ folder is not made by the test.
        decrypt.writeFileStrToM3u8(m3u8, local);
        decrypt.writeTsNameToM3u8(m3u8, local, "seg1.ts");
        decrypt.writeEndStrToM3u8(local, "#EXT-X-ENDLIST\n");
        String text = new String(Files.readAllBytes(new File(local).toPath()), StandardCharsets.UTF_8);
        assertTrue(text, text.startsWith("#EXTM3U"));
        assertTrue(text, text.contains("#EXT-X-PLAYLIST-TYPE:EVENT"));
        assertTrue(text, text.endsWith("#EXT-X-ENDLIST\n"));
        assertEquals(Arrays.asList("seg1.ts"), decrypt.getVideoName(local));
        // The local list holds only seg1.ts, so its length is that one segment's duration.
        assertEquals(6500f, decrypt.getVideoLength(local), 0.01f);
    }
}
