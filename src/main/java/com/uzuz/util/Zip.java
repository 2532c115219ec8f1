/*
 * Extracts every entry of a zip file under a target folder, creating folders as needed. Failure is
 * reported both as a return code and in the caller's ErrorReturn.
 */
package com.uzuz.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

/** Unpacks a zip archive into a folder. */
public class Zip {
	/** The archive is damaged or no zip at all (its bytes do not match what was packed). */
	public static final int ERROR_BAD_PACKAGE = 1002026;
	public static final int ERROR_UNZIP = 1002025;

	/** Returns 0 when every entry was written; else an error code, with the reason in err. */
	public int unZip(String zipPath, String dir, ErrorReturn err) {
		try (ZipFile zip = new ZipFile(zipPath)) {
			// The trailing separator makes the prefix check exact: with base /out/, an entry
			// resolving to /outer/x fails it, and so does ../x.
			String base = new File(dir).getCanonicalPath() + File.separator;
			Enumeration<? extends ZipEntry> entries = zip.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				File target = new File(dir, entry.getName());
				if (!target.getCanonicalPath().startsWith(base)) {
					err.set(ERROR_UNZIP, "entry outside the folder: " + entry.getName());
					// Entries written before the rejected one stay on disk.
					return ERROR_UNZIP;
				}
				if (entry.isDirectory()) {
					target.mkdirs();
					continue;
				}
				// File entries can appear without their folder entries, so the parent is created
				// here.
				target.getParentFile().mkdirs();
				try (InputStream in = zip.getInputStream(entry); OutputStream out = new FileOutputStream(target)) {
					byte[] buf = new byte[8192];
					int n;
					while ((n = in.read(buf)) > 0) {
						out.write(buf, 0, n);
					}
				}
			}
			return 0;
		} catch (ZipException e) {
			err.set(ERROR_BAD_PACKAGE, "bad package " + zipPath + ": " + e.getMessage());
			return ERROR_BAD_PACKAGE;
		} catch (IOException e) {
			err.set(ERROR_UNZIP, "unzip " + zipPath + ": " + e);
			return ERROR_UNZIP;
		}
	}
}
