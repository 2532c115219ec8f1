/*
 * Starts the camera or the image picker for a result. getUri turns a file into a content uri,
 * takePicture has the camera write its full-size image there, and openPic lets the user choose
 * from external images. Either answer comes back to the activity's onActivityResult under the
 * given request code.
 */
package com.dorlavio.core.libcommon;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import java.io.File;

/** Pictures from the camera or the album, answered to the activity's onActivityResult. */
public class CaptureUtil {

    /** A content uri the camera app may write the file through (the SDK's file provider). */
    public static Uri getUri(Context context, File file) {
        // The authority must match a FileProvider declared for this package, or getUriForFile
        // throws.
        return FileProvider.getUriForFile(context, context.getPackageName() + ".pep.fileprovider", file);
    }

    public static void takePicture(Activity activity, Uri uri, int requestCode) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void openPic(Activity activity, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        activity.startActivityForResult(intent, requestCode);
    }
}
