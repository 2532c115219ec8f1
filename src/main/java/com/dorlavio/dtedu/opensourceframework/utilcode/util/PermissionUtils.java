/*
 * Sorts the given permissions into granted and denied by checking this process's pid and uid
 * against the application from Utils.getApp. It reports the result to the callback without asking
 * the user.
 */
package com.dorlavio.dtedu.opensourceframework.utilcode.util;

import android.content.pm.PackageManager;
import android.os.Process;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Checks runtime permissions and reports them to a callback: onGranted with all of them when
 * every one is granted, otherwise onDenied with those that are not. It shows no screen of its
 * own: the host's screens ask the user for them.
 */
public final class PermissionUtils {

    public interface FullCallback {
        void onGranted(List<String> permissionsGranted);

        void onDenied(List<String> permissionsDeniedForever, List<String> permissionsDenied);
    }

    private final List<String> permissions;
    private FullCallback callback;

    private PermissionUtils(String... permissions) {
        this.permissions = Arrays.asList(permissions);
    }

    public static PermissionUtils permission(String... permissions) {
        return new PermissionUtils(permissions);
    }

    public PermissionUtils callback(FullCallback callback) {
        this.callback = callback;
        return this;
    }

    public void request() {
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        for (String permission : permissions) {
            boolean isGranted = Utils.getApp().checkPermission(permission, Process.myPid(), Process.myUid())
                    == PackageManager.PERMISSION_GRANTED;
            (isGranted ? granted : denied).add(permission);
        }
        // With no callback the check still runs, but nothing is reported.
        if (callback == null) return;
        // onGranted fires only when nothing is denied; a mixed result goes to onDenied alone, so
        // the granted ones are not reported.
        if (denied.isEmpty()) {
            callback.onGranted(granted);
        } else {
            // The denied-forever list passed here is always empty.
            callback.onDenied(new ArrayList<>(), denied);
        }
    }
}
