/*
 * Extracts every entry of a zip file into a destination folder, streaming each entry through one
 * shared 8 KB buffer. Entries are handled in archive order. A directory entry only creates
 * folders. A file entry creates its parent folders and is then written out, replacing any file
 * already at that path.
 */
package com.minobex.ns.ui.study.core.utils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Plain zip unpacking (the sort data packages are not encrypted).
 */
public class UnzipUtil {

    /** Unpacks the zip at source into the folder dest. */
    public static void decompressFile(String dest, String source) throws IOException {
        File out = new File(dest);
        // The destination folder is created first, with any missing parents, so every entry can be
        // placed relative to it.
        out.mkdirs();
        try (ZipInputStream zin = new ZipInputStream(new BufferedInputStream(new FileInputStream(source)))) {
            ZipEntry entry;
            byte[] buf = new byte[8192];
            while ((entry = zin.getNextEntry()) != null) {
                // The entry name is resolved against the destination folder as it stands, so a
                // nested name such as "a/b.png" lands in a subfolder.
                File target = new File(out, entry.getName());
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                // Parent folders are made here as well, because an archive may list a file before
                // its directory entry, or with no directory entry at all.
                target.getParentFile().mkdirs();
                try (OutputStream os = new FileOutputStream(target)) {
                    int n;
                    while ((n = zin.read(buf)) != -1) os.write(buf, 0, n);
                }
            }
        }
    }
}
