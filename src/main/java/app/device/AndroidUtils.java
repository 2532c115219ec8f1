/*
 * Permission checks, a device id kept in files, and the name of the foreground activity.
 * getOrCreateDeviceId keeps one id in two places: an internal file in the app's files directory
 * and a copy on external storage. When the external copy exists and can be read it wins and is
 * written over the internal one. Otherwise the internal id is used, and it is copied outward when
 * no external copy exists. readOrCreateId makes a new id as a random UUID with the dashes removed.
 * The method is synchronized, so two callers cannot both create different ids at the same time.
 */
package app.device;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class AndroidUtils {
    private static final ReentrantReadWriteLock rwl = new ReentrantReadWriteLock();

    /**
     * Returns true only when the package manager reports the permission granted (0 is
     * PERMISSION_GRANTED) for this app. A null context gives false.
     */
    public static boolean hasPermission(Context context, String permission) {
        if (context == null || permission.equals("") || permission.equals(""))
            return false;

        return context.getPackageManager().checkPermission(permission, context.getPackageName()) == 0;
    }

    public static synchronized String getOrCreateDeviceId(Context context) {
        File installation;
        File selfFile;
        String androidVersion;
        // Dots are removed so the package name can be used as a file name, for example "a.b.c"
        // becomes "abc".
        String packageName = context.getPackageName().replace(".", "");
        String rootPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        String deviceId = null, depositPath = "";

        // Build.VERSION.SDK holds the API level as a string. It is parsed here to pick the
        // location of the external copy.
        androidVersion = Build.VERSION.SDK;

        int version = Integer.parseInt(androidVersion);

        // Below API 19 the external copy is a hidden file at the root of external storage, named
        // with a dot plus the package name.
        installation = new File(rootPath + File.separator, "." + packageName);

        selfFile = new File(context.getFilesDir(), packageName);

        // From API 19 the external copy lives in the app's external files dir instead of a hidden
        // file at the storage root. Without external storage that dir is null: only the internal
        // copy is used, as when storage is not mounted.
        if (version >= 19) {
            File externalFilesDir = context.getExternalFilesDir(null);
            if (externalFilesDir == null) {
                return readOrCreateId(selfFile);
            }
            depositPath = externalFilesDir.getAbsolutePath();
            installation = new File(depositPath, packageName);
        }

        // Without mounted external storage, control falls to the final return, which reads or
        // creates only the internal copy.
        if (Environment.getExternalStorageState()
                .equals(Environment.MEDIA_MOUNTED)) {

            // When there is no external copy, the internal id (created if needed) is written out.
            // Write failures are ignored and the id is still returned.
            if (!installation.exists()) {
                String newId = readOrCreateId(selfFile);
                try {
                    installation.createNewFile();
                    FileOutputStream outputStream = new FileOutputStream(
                            installation);
                    outputStream.write(newId.getBytes());
                    outputStream.close();
                } catch (Exception e) {
                }
                return newId;
            }

            // External copy present: it wins and is copied over the internal one. If it cannot be
            // read, the internal id is used.
            try {
                deviceId = readFile(installation);
            } catch (IOException e) {
                return readOrCreateId(selfFile);
            }

            try {
                // The internal copy is overwritten so both files hold the external id.
                selfFile.createNewFile();
                FileOutputStream selfOutputStream = new FileOutputStream(
                        selfFile);
                selfOutputStream.write(deviceId.getBytes());
                selfOutputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            return deviceId;
        }

        return readOrCreateId(selfFile);

    }

    /**
     * The id is 32 hex characters, a UUID without its four dashes. Any IOException gives "", which
     * callers pass on as the id.
     */
    public static String readOrCreateId(File file) {
        String id = "";
        try {
            if (!file.exists()) {

                id = UUID.randomUUID().toString().replace("-", "");

                file.createNewFile();
                FileOutputStream outputStream = new FileOutputStream(file);
                outputStream.write(id.getBytes());
                outputStream.close();

            } else {
                id = readFile(file);
            }
        } catch (IOException e) {
            id = "";
        }
        return id;
    }

    /**
     * Reads the whole file in one go, decoded with the platform's default charset. It throws if
     * the file is missing.
     */
    public static String readFile(File file) throws IOException {
        byte[] readByte;
        RandomAccessFile selfFile = new RandomAccessFile(file, "r");
        readByte = new byte[(int) selfFile.length()];
        selfFile.readFully(readByte);
        selfFile.close();
        return new String(readByte);
    }

    /**
     * For an Activity context, the name comes from its component. Otherwise ActivityManager is
     * asked for the top task, which needs GET_TASKS; without that permission the result is "".
     */
    public static String getTopActivityName(Context context) {
        if (context == null) {
            return "";
        }
        String topActivityClassName = "";
        if (context instanceof Activity) {
            try {
                ComponentName cn = ((Activity) context).getComponentName();
                topActivityClassName = cn.getClassName();
            } catch (Exception e) {

            }
            // replaceFirst takes a regex, and "." matches any character. Because the name starts
            // with a dot, the dot is the character removed, so ".MainActivity" becomes
            // "MainActivity".
            if (topActivityClassName.startsWith(".")) {
                topActivityClassName = topActivityClassName.replaceFirst(".", "");
            }
            return topActivityClassName;

        }

        ActivityManager activityManager =
                (ActivityManager) (context.getSystemService(android.content.Context.ACTIVITY_SERVICE));

        if (hasPermission(context, Manifest.permission.GET_TASKS)) {
            // Only the top task is asked for.
            List runningTaskInfos = activityManager.getRunningTasks(1);
            topActivityClassName = ((ActivityManager.RunningTaskInfo) runningTaskInfos.get(0)).topActivity.getClassName();
            if (topActivityClassName.startsWith(".")) {
                topActivityClassName = topActivityClassName.replaceFirst(".", "");
            }
        } else {
            return "";
        }
        return topActivityClassName;


    }

}
