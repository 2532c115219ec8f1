/*
 * Runs a one-off lyrics lookup. onPrepare is called on the caller's thread and the file is read on
 * a new thread. Exactly one of onExecuteSuccess or onExecuteFail is then posted to the main
 * thread.
 */
package com.minobex.ns.ui.study.ui.fm.model;

import android.os.Handler;
import android.os.Looper;

import com.minobex.ns.ui.study.ui.fm.utils.FileUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Looks for a track's lyrics in the lyrics folder (by artist and title) off the main thread and
 * reports back on it.
 */
public abstract class SearchLrc {
    private final String artist;
    private final String title;

    public SearchLrc(String artist, String title) {
        this.artist = artist;
        this.title = title;
    }

    public abstract void onPrepare();

    public abstract void onExecuteSuccess(String lrcText);

    public abstract void onExecuteFail(Exception e);

    public void execute() {
        onPrepare();
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            try {
                // The folder and file name are joined as plain strings, so getLrcDir must end with
                // a separator.
                File f = new File(FileUtils.getLrcDir() + FileUtils.getLrcFileName(artist, title));
                // A missing file, or a folder with that name, reaches onExecuteFail as a
                // FileNotFoundException.
                if (!f.isFile()) throw new FileNotFoundException(f.getPath());
                String text = new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
                main.post(() -> onExecuteSuccess(text));
            } catch (Exception e) {
                main.post(() -> onExecuteFail(e));
            }
        }).start();
    }
}
