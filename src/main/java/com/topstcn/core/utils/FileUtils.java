/*
 * A recursive delete: the children first, then the entry itself.
 */
package com.topstcn.core.utils;

import java.io.File;

/**
 * File helpers of the maker's core library.
 */
public class FileUtils {

    /** Deletes a file, or a folder with everything in it; false when nothing was there. */
    public static boolean deleteFileWithPath(String path) {
        if (StringUtils.isBlank(path)) return false;
        return delete(new File(path));
    }

    private static boolean delete(File file) {
        if (!file.exists()) return false;
        // listFiles gives null for a plain file, so only folders recurse.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) delete(child);
        }
        // The result is this entry's own delete; a child that failed leaves its folder non-empty,
        // which then makes this false.
        return file.delete();
    }
}
