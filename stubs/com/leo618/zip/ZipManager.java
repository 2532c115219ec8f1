/* Stand-in for the leo618 zip library (com.leo618.zip, not served): a small working replacement with only the members the SDK calls. */
package com.leo618.zip;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/** Unzips an archive into a folder with java.util.zip, reporting start, percent of entries and the end. */
public class ZipManager {

    public static void unzip(String targetZipFilePath, String destinationFolderPath, IZipCallback callback) {
        if (callback != null) {
            callback.onStart();
        }
        boolean success = true;
        try (ZipFile zip = new ZipFile(targetZipFilePath)) {
            File destination = new File(destinationFolderPath);
            String base = destination.getCanonicalPath() + File.separator;
            int total = Math.max(1, zip.size());
            int done = 0;
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                File out = new File(destination, entry.getName());
                if (!out.getCanonicalPath().startsWith(base)) {
                    throw new IOException("entry outside the target folder: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                } else {
                    out.getParentFile().mkdirs();
                    try (InputStream in = zip.getInputStream(entry); OutputStream os = new FileOutputStream(out)) {
                        byte[] buffer = new byte[8192];
                        int n;
                        while ((n = in.read(buffer)) != -1) {
                            os.write(buffer, 0, n);
                        }
                    }
                }
                done++;
                if (callback != null) {
                    callback.onProgress(done * 100 / total);
                }
            }
        } catch (IOException e) {
            success = false;
        }
        if (callback != null) {
            callback.onFinish(success);
        }
    }
}
