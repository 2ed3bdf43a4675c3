/*
 * Checks granted permissions through ContextCompat and, for drawing over other apps, picks the
 * check and the settings screen by the running Android version.
 */
package com.syvirel.lyricalvideomaker.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;

/**
 * Runtime permission checks, and the overlay (draw over other apps) permission the background export needs.
 */
public class PermissionUtil {

    public static boolean hasPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean canDrawOverlays(Context context) {
        // From M on the overlay right is switched on in system settings and read with
        // Settings.canDrawOverlays; before M it is a manifest permission checked like any other.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.canDrawOverlays(context);
        }
        return hasPermission(context, Manifest.permission.SYSTEM_ALERT_WINDOW);
    }

    public static boolean hasOverlayPermission(Context context) {
        return canDrawOverlays(context);
    }

    /**
     * Opens the system screen where the user lets this package draw over other apps.
     */
    public static void openOverlaySettings(Activity activity, String packageName) {
        // Before M there is no overlay settings screen, so the app's details page opens instead;
        // both take a package: URI naming the package.
        String action = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                ? Settings.ACTION_MANAGE_OVERLAY_PERMISSION : Settings.ACTION_APPLICATION_DETAILS_SETTINGS;
        Intent intent = new Intent(action, Uri.parse("package:" + packageName));
        activity.startActivity(intent);
    }

    /**
     * Forwards unchanged to openOverlaySettings.
     */
    public static void requestOverlayPermission(Activity activity, String packageName) {
        openOverlaySettings(activity, packageName);
    }
}
