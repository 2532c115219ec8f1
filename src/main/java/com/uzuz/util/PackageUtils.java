/*
 * Compares an installed package with an APK bundled in the assets. When the package is missing or
 * older, it hands the copied APK to the system installer through ApkFileProvider. The asset is
 * always copied into the cache folder first, because getPackageArchiveInfo can read a version only
 * from a file path.
 */
package com.uzuz.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/** Checks an app another program provides, and installs it from an APK shipped in the assets. */
public class PackageUtils {

	/**
	 * Returns true when the package is missing or older than the APK in the asset; then the
	 * asset is copied out and the system installer is started with it. Returns false when an
	 * up-to-date version is installed.
	 */
	public static boolean CheckPackageVersionAndInstallFromAssets(Context context, String packageName, String assetName) {
		PackageManager pm = context.getPackageManager();
		File apk = new File(context.getCacheDir(), assetName + ".apk");
		int assetVersion = 0;
		// If the copy fails, the asset version stays 0 and any installed version counts as
		// current. A missing package still returns true, but no installer is started.
		boolean copied = copyAsset(context, assetName, apk);
		if (copied) {
			PackageInfo archive = pm.getPackageArchiveInfo(apk.getPath(), 0);
			if (archive != null) assetVersion = archive.versionCode;
		}
		try {
			PackageInfo installed = pm.getPackageInfo(packageName, 0);
			// Equal versions count as current, so installed 5 against asset 5 returns false.
			if (installed.versionCode >= assetVersion) return false;
		} catch (PackageManager.NameNotFoundException e) {
			// not installed
		}
		if (copied) {
			try {
				// The authority is read from the manifest entry for ApkFileProvider, so the URI
				// always matches the authority the app declares.
				String authority = pm.getProviderInfo(new ComponentName(context, ApkFileProvider.class), 0).authority;
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(FileProvider.getUriForFile(context, authority, apk), "application/vnd.android.package-archive");
				// NEW_TASK is required to start an activity from a context that is not an
				// activity; the read grant lets the installer open the content URI.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
				context.startActivity(intent);
			} catch (Exception e) {
				Log2.e(Log2.tag, "installer for " + packageName + ": " + e);
			}
		}
		return true;
	}

	private static boolean copyAsset(Context context, String assetName, File to) {
		to.getParentFile().mkdirs();
		try (InputStream in = context.getAssets().open(assetName); OutputStream out = new FileOutputStream(to)) {
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			return true;
		} catch (Exception e) {
			Log2.e(Log2.tag, "asset " + assetName + ": " + e);
			return false;
		}
	}
}
