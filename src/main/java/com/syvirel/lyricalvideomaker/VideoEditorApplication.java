package com.syvirel.lyricalvideomaker;

import android.app.Application;
import android.content.Context;
import android.util.DisplayMetrics;

// imports of P1

// imports of P2

// imports of P3

// imports of P4

// imports of P5

// imports of P6

// imports of P7
import android.app.ActivityManager;
import android.content.SharedPreferences;

/**
 * The Application: holds the app-wide state that screens, services and the engine share.
 * Each part of the app keeps its own members in its own section below.
 */
public class VideoEditorApplication extends Application {

    private static VideoEditorApplication instance;
    public static Context appContext;
    public static int screenWidth;
    public static int screenHeight;

    public static VideoEditorApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        appContext = getApplicationContext();
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
    }

    // ---- P1 core and start ----


    // ---- P2 render engine ----


    // ---- P3 project data and storage ----


    // ---- P4 materials store and downloads ----


    // ---- P5 editor ----


    // ---- P6 trim, export, share ----


    // ---- P7 home, studio, settings, guides, background ----

    /** Whether a removable card offers a second output folder (the settings list it then). */
    public static boolean hasExternalSdCard = false;
    /** A sharing app that My Studio leaves out of its share list. */
    public static String excludedSharePackage = "";

    /** The app's preferences file, the one VideoEditorPrefs keeps its settings in. */
    public static SharedPreferences getAppPreferences() {
        return appContext.getSharedPreferences("VideoEditor", 0);
    }

    /** Whether the service of that class name runs in this app now. */
    public static boolean isServiceRunning(Context context, String serviceClassName) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        for (ActivityManager.RunningServiceInfo info : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (info.service.getClassName().equals(serviceClassName)) {
                return true;
            }
        }
        return false;
    }

}
