package com.talrizo.core.util;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import com.talrizo.core.app.UiContext;

/**
 * Runs work that writes to shared storage once the permission is there.
 */
public class PermissionUtil {

    /**
     * Runs granted at once when writing to storage is allowed (always from Android 10, where the
     * app's own folders need no permission). Otherwise asks for the permission and runs denied
     * (if any); the user tries again once it is granted.
     */
    public static void runWithStoragePermission(UiContext ui, Runnable granted, Runnable denied) {
        Activity activity = ui.getActivity();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q || activity.checkSelfPermission(
                Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            granted.run();
            return;
        }
        activity.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
        if (denied != null) {
            denied.run();
        }
    }
}
