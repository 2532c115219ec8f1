/*
 * Path-based file helpers. A null or blank path gives no File, so each method returns its failure
 * value for it, false or -1. copy and delete walk folders recursively and stop at the first
 * failure, returning false and leaving the work done so far in place.
 */
package com.dorlavio.dtedu.opensourceframework.utilcode.util;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * File operations by path.
 */
public final class FileUtils {

    private FileUtils() {
    }

    private static File getFileByPath(String filePath) {
        return filePath == null || filePath.trim().isEmpty() ? null : new File(filePath);
    }

    public static boolean isFileExists(String filePath) {
        File file = getFileByPath(filePath);
        return file != null && file.exists();
    }

    /** The file's length in bytes, -1 when it is missing or a folder. */
    public static long getFileLength(String filePath) {
        File file = getFileByPath(filePath);
        return file == null || !file.isFile() ? -1 : file.length();
    }

    public static boolean createOrExistsDir(String dirPath) {
        File file = getFileByPath(dirPath);
        // An existing path counts only if it is a folder; a plain file of that name gives false.
        return file != null && (file.exists() ? file.isDirectory() : file.mkdirs());
    }

    /** Copies a file or a folder, making the destination's folders; an existing destination is replaced. */
    public static boolean copy(String srcPath, String destPath) {
        File src = getFileByPath(srcPath);
        File dest = getFileByPath(destPath);
        // A missing source, or a blank path on either side, gives false before anything is copied.
        if (src == null || dest == null || !src.exists()) return false;
        try {
            if (src.isDirectory()) {
                // Copying a folder onto an existing plain file fails here, because
                // createOrExistsDir refuses it.
                if (!createOrExistsDir(destPath)) return false;
                // listFiles returns null when the folder cannot be read, and that case is treated
                // as empty.
                File[] children = src.listFiles();
                if (children != null) {
                    for (File child : children) {
                        if (!copy(child.getPath(), new File(dest, child.getName()).getPath())) return false;
                    }
                }
                return true;
            }
            File parent = dest.getParentFile();
            if (parent != null && !createOrExistsDir(parent.getPath())) return false;
            // REPLACE_EXISTING overwrites a destination file instead of throwing.
            Files.copy(src.toPath(), dest.toPath(), StandardCopyOption.REPLACE_EXISTING);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /** Deletes a file or a folder with all it holds; true also when there is nothing to delete. */
    public static boolean delete(String filePath) {
        File file = getFileByPath(filePath);
        if (file == null) return false;
        if (!file.exists()) return true;
        // listFiles gives null for a plain file, so only folders recurse. Children go first
        // because a folder must be empty before it can be deleted.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                if (!delete(child.getPath())) return false;
            }
        }
        return file.delete();
    }
}
