package com.dorlavio.core.foxitpep.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/** Unpacks section and tool archives. */
public class ZipUtil {

    /**
     * Unpacks zipPath into outDir, writing over files already there; with deleteZip the archive
     * is removed once it is unpacked. Entries that would land outside outDir are refused.
     */
    public static void unZip(String outDir, String zipPath, boolean deleteZip) throws IOException {
        File destination = new File(outDir);
        destination.mkdirs();
        String base = destination.getCanonicalPath() + File.separator;
        try (ZipFile zip = new ZipFile(zipPath)) {
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                File out = new File(destination, entry.getName());
                if (!out.getCanonicalPath().startsWith(base)) {
                    throw new IOException("entry outside the target folder: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                out.getParentFile().mkdirs();
                try (InputStream in = zip.getInputStream(entry); OutputStream os = new FileOutputStream(out)) {
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        os.write(buffer, 0, n);
                    }
                }
            }
        }
        if (deleteZip) {
            new File(zipPath).delete();
        }
    }
}
