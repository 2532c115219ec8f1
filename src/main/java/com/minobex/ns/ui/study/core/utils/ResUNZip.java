/*
 * Turns an encrypted package into plain files and later reads single resources back out. unzip
 * scans the zip twice. countFiles first finds the total for progress reporting. A second pass
 * reads each entry whole, decrypts it with keys derived from the sign-in values and the entry
 * name, and writes it out. getRes later maps a kind and a name to a file under the unpacked module
 * and returns text, bytes or a path depending on the kind.
 */
package com.minobex.ns.ui.study.core.utils;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Reads the service's resource packages. A package is a zip whose file entries are each
 * encrypted for the app: AES/CBC/PKCS5Padding with the key MD5(resId + ":" + resKey) and the IV
 * MD5(entry name), where resId and resKey are the app resource id and key the sign-in hands out.
 * unzip writes the decrypted files under the target folder, keeping the entries' paths.
 * <p>
 * A point-reading module package holds, under <zipTag>/: page/ (each page's config <pageNo>.json
 * and its image), audio/ (the sentences), trans/ (<cid>.json translations), word/ (<text>.xml
 * keywords; "_<text>" in the old format), wordp/ and worda/ (a keyword's picture and audio) and
 * grammar/ (<cid>.html). A resource's file is named by its name, with any extension. getRes reads
 * them from the unpacked module folder.
 */
public class ResUNZip {

    /**
     * onProgress is called once per written file with a count starting at 1; nothing in this class
     * calls onError.
     */
    public interface IProgress {
        void onProgress(String fileName, int current, int total);

        void onDone();

        void onError(String msg);
    }

    /** Unpacks and decrypts every entry; returns the bytes written. */
    public static long unzip(String zipPath, String outDir, String resId, String resKey, IProgress progress) throws Exception {
        // A separate full pass, so progress can report figures such as 3 of 10; directories are
        // not counted, just as current skips them.
        int total = countFiles(zipPath);
        long written = 0;
        int current = 0;
        File out = new File(outDir);
        try (ZipInputStream zin = new ZipInputStream(new BufferedInputStream(new FileInputStream(zipPath)))) {
            ZipEntry entry;
            while ((entry = zin.getNextEntry()) != null) {
                // The entry's path is joined to outDir as given, so nested entries land in
                // matching subfolders.
                File target = new File(out, entry.getName());
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                // Each entry is read fully into memory, because doFinal needs all of the data to
                // remove the padding. If doFinal throws, unzip stops at once: onDone is skipped,
                // and the files already written stay on disk.
                byte[] plain = decrypt(readAll(zin), resId, resKey, entry.getName());
                // Parent folders are created here because a file entry may come without its
                // directory entry.
                target.getParentFile().mkdirs();
                try (OutputStream os = new FileOutputStream(target)) {
                    os.write(plain);
                }
                // Adds up the decrypted lengths, not the encrypted sizes that were read.
                written += plain.length;
                current++;
                if (progress != null) progress.onProgress(entry.getName(), current, total);
            }
        }
        if (progress != null) progress.onDone();
        return written;
    }

    private static int countFiles(String zipPath) throws IOException {
        int n = 0;
        try (ZipInputStream zin = new ZipInputStream(new BufferedInputStream(new FileInputStream(zipPath)))) {
            ZipEntry entry;
            while ((entry = zin.getNextEntry()) != null) {
                if (!entry.isDirectory()) n++;
            }
        }
        return n;
    }

    static byte[] decrypt(byte[] data, String resId, String resKey, String entryName) throws Exception {
        // The key is the 16-byte MD5 of "resId:resKey", which makes it AES-128. The IV is the
        // 16-byte MD5 of the entry name, so each entry decrypts with its own IV.
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(md5(resId + ":" + resKey), "AES"),
                new IvParameterSpec(md5(entryName)));
        return cipher.doFinal(data);
    }

    private static byte[] md5(String s) throws Exception {
        // UTF-8 is fixed so the digest does not depend on the platform's default charset.
        return MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // Reads until the end of the stream; on a ZipInputStream that is the end of the current
        // entry, not of the whole zip.
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) != -1) bos.write(buf, 0, n);
        return bos.toByteArray();
    }

    /**
     * A resource of an unpacked page: with no kind, the page config (text); "page" the named image
     * file (bytes); "audio", "video" (a lesson's video), "wordp" and "worda" the file's path;
     * "trans", "word" and "grammar" the file's text. A missing page config, image, translation, keyword or grammar throws; a missing
     * audio or picture gives the path where it would be.
     */
    public static Object getRes(String modulePath, String resId, String resKey, String bookId, String pageNo, String... kindAndName) throws IOException {
        if (kindAndName.length == 0) {
            return read(new File(modulePath, "page/" + pageNo + ".json"));
        }
        String kind = kindAndName[0];
        String name = kindAndName.length > 1 ? kindAndName[1] : null;
        switch (kind) {
            case "page":
                // Page images must be named exactly, extension included, unlike the kinds below,
                // which go through find.
                try (InputStream in = new FileInputStream(new File(modulePath, "page/" + name))) {
                    return readAll(in);
                }
            case "audio":
            case "video":
            case "worda":
            case "wordp":
                return find(modulePath, kind, name).getPath();
            case "trans":
            case "word":
            case "grammar":
                return read(find(modulePath, kind, name));
            default:
                // An unknown kind fails with the same IOException type as a missing file, so
                // callers can handle both in one catch.
                throw new IOException("no such resource kind: " + kind);
        }
    }

    /** The file of the kind's folder named name (with any extension); else the bare name. */
    private static File find(String modulePath, String kind, String name) {
        File folder = new File(modulePath, kind);
        // listFiles returns null when the folder is missing, and that case falls through to the
        // bare-name path.
        File[] files = folder.listFiles();
        if (files != null) {
            for (File f : files) {
                String n = f.getName();
                // Matches the exact name, or the name plus exactly one extension: for "cat", the
                // files "cat" and "cat.mp3" match, but "cat.a.mp3" and "catx.mp3" do not. The
                // first match in listing order wins.
                if (n.equals(name) || (n.startsWith(name + ".") && n.indexOf('.', name.length() + 1) < 0)) return f;
            }
        }
        return new File(folder, name);
    }

    private static String read(File f) throws IOException {
        try (InputStream in = new FileInputStream(f)) {
            // Decodes the bytes as UTF-8 text; the file was already decrypted by unzip.
            return new String(readAll(in), StandardCharsets.UTF_8);
        }
    }
}
