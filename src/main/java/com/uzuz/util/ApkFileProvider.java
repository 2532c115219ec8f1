package com.uzuz.util;

import androidx.core.content.FileProvider;

/** Hands the installer APK that PackageUtils copies out of the assets to the system installer. */
public class ApkFileProvider extends FileProvider {
}
