/*
 * Turns byte counts into readable text, splits file names at their last dot, and deletes a book's
 * files under the shared resource root. Directories are removed depth-first by deleteFile, which
 * OldBookUtil also uses.
 */
package com.dorlavio.core.foxitpep.util;

import com.dorlavio.core.foxitpep.PepApp;

import java.io.File;
import java.util.Locale;

/** File names, sizes for display, and removing a textbook's files. */
public class FileUtil {

    /** A size in bytes for display: "0B", "512B", "1.50KB", "2.25MB", "1.00GB". */
    public static String getFileSize(long size) {
        // Below 1024 the raw count is shown. Negative sizes also land here, so -5 gives "-5B".
        if (size < 1024) {
            return size + "B";
        }
        String[] units = {"KB", "MB", "GB", "TB"};
        double value = size;
        int unit = -1;
        // Each pass divides by 1024 and moves up one unit, stopping at TB. 1536 gives 1.5 at unit
        // 0, printed "1.50KB". A size of 2^50 stops at TB and prints "1024.00TB".
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        return String.format(Locale.US, "%.2f%s", value, units[unit]);
    }

    /** The same for a size written as text; text that is not a number shows as "0B". */
    public static String getFileSize(String size) {
        try {
            // Parsing as a double and then truncating accepts "1536.7" as 1536. Null input throws
            // inside the try and also shows "0B".
            return getFileSize((long) Double.parseDouble(size.trim()));
        } catch (Exception e) {
            return "0B";
        }
    }

    /** "a.b.pdf" gives "pdf"; a name without a dot gives "". */
    public static String getExtensionName(String fileName) {
        if (fileName == null) {
            return "";
        }
        int dot = fileName.lastIndexOf('.');
        // A trailing dot, as in "a.", also gives "", because the dot must come before the last
        // character.
        return dot >= 0 && dot < fileName.length() - 1 ? fileName.substring(dot + 1) : "";
    }

    /** "a.b.pdf" gives "a.b"; a name without a dot is returned whole. */
    public static String getFileNameNoEx(String fileName) {
        if (fileName == null) {
            return "";
        }
        int dot = fileName.lastIndexOf('.');
        // A leading dot, as in ".pdf", gives "".
        return dot >= 0 ? fileName.substring(0, dot) : fileName;
    }

    /** Removes a textbook's PDF (pub_cloud/51), its downloaded sections (30) and unzipped sections (21). */
    public static void deleteBook(String bookId) {
        String base = PepApp.getRootPath() + "/resource/pub_cloud/";
        // File.delete returns false rather than throwing, so a path that does not exist causes no
        // error.
        new File(base + "51/" + bookId + ".pdf").delete();
        deleteFile(new File(base + "30/" + bookId));
        deleteFile(new File(base + "21/" + bookId));
    }

    public static void deleteFile(File file) {
        // Children are removed first, because a directory that still holds files cannot be
        // deleted. listFiles returns null for a plain file or a missing path, so those go straight
        // to delete.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        file.delete();
    }
}
