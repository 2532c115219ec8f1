/*
 * Whole-file reads and writes by path. Failure is reported as null or false, with the exception
 * printed, instead of thrown.
 */
package com.dorlavio.dtedu.opensourceframework.utilcode.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.StandardCharsets;

/**
 * Reading and writing whole files.
 */
public final class FileIOUtils {

    private FileIOUtils() {
    }

    /** The file's bytes, read through a FileChannel; null when it cannot be read. */
    public static byte[] readFile2BytesByChannel(String filePath) {
        if (filePath == null || !new File(filePath).isFile()) return null;
        // try-with-resources closes the channel, and with it the file, on every path.
        try (FileChannel fc = new RandomAccessFile(filePath, "r").getChannel()) {
            ByteBuffer buffer = ByteBuffer.allocate((int) fc.size());
            // One read may fill only part of the buffer, so this loops until the buffer is full; a
            // read of 0 or -1 ends it early.
            while (buffer.hasRemaining() && fc.read(buffer) > 0) {
                // reads until the buffer is full
            }
            return buffer.array();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /** Writes the string as UTF-8, appending or replacing, and makes the file's folders. */
    public static boolean writeFileFromString(String filePath, String content, boolean append) {
        if (filePath == null || content == null) return false;
        File file = new File(filePath);
        File parent = file.getParentFile();
        // Parent folders are made first; if that fails, false is returned and nothing is written.
        if (parent != null && !FileUtils.createOrExistsDir(parent.getPath())) return false;
        // append false truncates an existing file; true adds to its end.
        try (OutputStream out = new FileOutputStream(file, append)) {
            out.write(content.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
