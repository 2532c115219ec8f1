/*
 * get makes sure the ACache folder under the app's cache directory exists and wraps it; put writes
 * one file per key, holding the expiry time followed by the serialized object.
 */
package com.topstcn.core.utils;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * A small file cache in the app's cache folder: put keeps an object under a key together with the
 * time it expires.
 */
public class ACache {
    private final File dir;

    private ACache(File dir) {
        this.dir = dir;
    }

    public static ACache get(Context context) {
        File dir = new File(context.getCacheDir(), "ACache");
        dir.mkdirs();
        return new ACache(dir);
    }

    /** Stores value under key for saveTime seconds; a failure to write is logged only. */
    public void put(String key, Serializable value, int saveTime) {
        // The file is named by the key's hash code, so putting the same key again overwrites its
        // file; a null key throws inside the try and is only logged.
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(dir, String.valueOf(key.hashCode()))))) {
            // Expiry in epoch milliseconds, written before the object: a saveTime of 60 gives now
            // plus 60000.
            out.writeLong(System.currentTimeMillis() + saveTime * 1000L);
            out.writeObject(value);
        } catch (Exception e) {
            TLog.e(ACache.class.getName(), String.valueOf(e.getMessage()));
        }
    }
}
