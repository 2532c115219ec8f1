/*
 * A single shared instance removes one user's folder for one book, including everything inside it.
 */
package com.dorlavio.core.foxitpep.util;

import com.dorlavio.core.foxitpep.PepApp;

import java.io.File;

/**
 * Cleanup of what a user kept of a book outside the shared download folders: the user's own
 * files of the book (annotations, marks) under the app file folder.
 */
public class OldBookUtil {
    private static final OldBookUtil INSTANCE = new OldBookUtil();

    public static OldBookUtil getInstance() {
        return INSTANCE;
    }

    /** Removes pub_cloud/user/<userId>/<bookId>/ and all it holds. */
    public void deleteBookWithAll(String userId, String bookId) {
        // A null part would build a path containing "null", so the call returns without deleting
        // anything.
        if (userId == null || bookId == null || PepApp.getAppFilePath() == null) {
            return;
        }
        // "pub_cloud" is appended directly to getAppFilePath(), so that path must end with a
        // separator for the folder to land inside it.
        FileUtil.deleteFile(new File(PepApp.getAppFilePath() + "pub_cloud/user/" + userId + "/" + bookId));
    }
}
