/*
 * Checks and requests runtime permissions. When all of them are already granted, request reports
 * at once. Otherwise it stores itself in the static pending field and starts PermissionActivity,
 * which asks the system for pending's permissions and passes the answer to onResult; onResult
 * sorts them and calls the callback. pending holds a single request, so a newer request replaces
 * one not yet answered. The callback must be set before the answer arrives.
 */
package com.dorlavio.core.libcommon;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Runtime permissions: check, request (through a small transparent screen that asks and reports
 * back), and open the app's settings page.
 */
public class PermissionUtils {

    /**
     * onGranted gets the granted permissions; onDenied gets the denied ones plus the subset
     * refused for good.
     */
    public interface FullCallback {
        void onGranted(List<String> permissionsGranted);

        void onDenied(List<String> permissionsDeniedForever, List<String> permissionsDenied);
    }

    /** The request being answered by PermissionActivity. */
    static PermissionUtils pending;

    private final Context context;
    private final List<String> permissions;
    private FullCallback callback;

    private PermissionUtils(Context context, String... permissions) {
        this.context = context;
        this.permissions = Arrays.asList(permissions);
    }

    public static PermissionUtils permission(Context context, String... permissions) {
        return new PermissionUtils(context, permissions);
    }

    public static boolean isGranted(Context context, String... permissions) {
        // Stops at the first permission not granted. With no permissions the loop is skipped and
        // the answer is true.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static void launchAppDetailsSettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.parse("package:" + context.getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public PermissionUtils callback(FullCallback callback) {
        this.callback = callback;
        return this;
    }

    /** Grants already held are reported at once; otherwise PermissionActivity asks the user. */
    public void request() {
        // When everything is already granted, onGranted gets a copy of the full list and no screen
        // is shown.
        if (isGranted(context, permissions.toArray(new String[0]))) {
            if (callback != null) {
                callback.onGranted(new ArrayList<>(permissions));
            }
            return;
        }
        // Set before the start so that PermissionActivity.onCreate finds it.
        pending = this;
        Intent intent = new Intent(context, PermissionActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Sorts each asked permission by its result, and a missing result counts as denied. A denied
     * permission for which the system would show no rationale is also added to deniedForever, so
     * that list is always a subset of denied. Example: camera granted and storage denied with no
     * rationale gives onGranted([camera]) and then onDenied([storage], [storage]).
     */
    void onResult(Activity activity, String[] asked, int[] results) {
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        List<String> deniedForever = new ArrayList<>();
        for (int i = 0; i < asked.length; i++) {
            if (i < results.length && results[i] == PackageManager.PERMISSION_GRANTED) {
                granted.add(asked[i]);
            } else {
                denied.add(asked[i]);
                if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, asked[i])) {
                    deniedForever.add(asked[i]);
                }
            }
        }
        if (callback == null) {
            return;
        }
        // Both callbacks fire for a mixed answer, onGranted first.
        if (!granted.isEmpty()) {
            callback.onGranted(granted);
        }
        if (!denied.isEmpty()) {
            callback.onDenied(deniedForever, denied);
        }
    }

    /** Transparent screen that asks for the pending request's permissions and hands on the answer. */
    public static class PermissionActivity extends Activity {
        private static final int REQUEST_CODE = 1;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // With no pending request there is nothing to ask, so the screen closes at once.
            if (pending == null) {
                finish();
                return;
            }
            ActivityCompat.requestPermissions(this, pending.permissions.toArray(new String[0]), REQUEST_CODE);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            // pending is cleared before reporting, so a callback that starts a new request does
            // not have it wiped afterwards.
            PermissionUtils request = pending;
            pending = null;
            if (request != null) {
                request.onResult(this, permissions, grantResults);
            }
            finish();
        }
    }
}
