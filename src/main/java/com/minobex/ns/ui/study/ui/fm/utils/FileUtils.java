/*
 * Builds where lyrics files go: an lrc folder inside DlManager's download path, plus a file name
 * made from artist and title.
 */
package com.minobex.ns.ui.study.ui.fm.utils;

import com.minobex.ns.ui.study.core.utils.download.DlManager;

import java.io.File;

/** Where the FM player keeps lyrics files of tracks that are not in a book's pack. */
public class FileUtils {

    public static String getLrcDir() {
        String dir = DlManager.getInstance().getDownLoadPath() + File.separator + "lrc" + File.separator;
        // The folder is created on every call so that callers can write to it at once; an existing
        // folder is left as it is.
        new File(dir).mkdirs();
        return dir;
    }

    public static String getLrcFileName(String artist, String title) {
        // Example: artist "A" and title "B" give "A - B.lrc".
        return artist + " - " + title + ".lrc";
    }
}
