/*
 * Static helpers over path strings: existence checks, file sizes, creating and deleting folders,
 * joining paths, reading and writing UTF-8 text, and free or total space in whole megabytes.
 */
package com.uzuz.util;

import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** File helpers working on path strings. */
public class FileUtilities {
	/**
	 * 1,048,576 bytes. The space methods divide by this with integer division, so 1.5 MB of space
	 * reports as 1.
	 */
	private static final long MB = 1024 * 1024;

	public static boolean isExist(String path) {
		return path != null && new File(path).exists();
	}

	/** Size in bytes; 0 for a missing file. */
	public static long File_GetSize(String path) {
		if (path == null) return 0;
		File f = new File(path);
		// A folder also reports 0, because only a regular file is given a length here.
		return f.isFile() ? f.length() : 0;
	}

	public static boolean Dir_Create(String dir) {
		File f = new File(dir);
		// True when the folder already exists or when every missing level was created.
		return f.isDirectory() || f.mkdirs();
	}

	/** Deletes a folder with all it holds. */
	public static boolean Dir_del(String dir) {
		return dir != null && deleteTree(new File(dir));
	}

	private static boolean deleteTree(File f) {
		File[] children = f.listFiles();
		if (children != null) {
			for (File c : children) {
				deleteTree(c);
			}
		}
		// Children are deleted first because a folder that still holds entries cannot be deleted.
		// The result tells only whether the top entry itself was removed, so any child left behind
		// makes it false.
		return f.delete();
	}

	public static boolean delete(String path) {
		return path != null && new File(path).delete();
	}

	public static String PathConcat(String dir, String name) {
		// Strips one slash from each side before joining, so PathConcat("/a/", "/b") gives "/a/b".
		if (dir.endsWith("/")) dir = dir.substring(0, dir.length() - 1);
		if (name.startsWith("/")) name = name.substring(1);
		return dir + "/" + name;
	}

	public static String readString(String path) throws IOException {
		return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
	}

	/** Writes the text, making the folders it needs. */
	public static boolean writeString(String path, String text) throws IOException {
		File f = new File(path);
		File parent = f.getParentFile();
		if (parent != null) parent.mkdirs();
		Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
		return true;
	}

	/** Space the app may still write on external storage, in MB. */
	public static long getAvailableSpaceMB_external() {
		return Environment.getExternalStorageDirectory().getUsableSpace() / MB;
	}

	/** Total size of the volume holding the path, in MB. */
	public static long getAllSpaceMB(String path) {
		return new File(path).getTotalSpace() / MB;
	}
}
