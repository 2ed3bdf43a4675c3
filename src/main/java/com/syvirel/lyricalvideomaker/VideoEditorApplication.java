package com.syvirel.lyricalvideomaker;

import android.app.Application;
import android.content.Context;
import android.util.DisplayMetrics;

// imports of P1

// imports of P2

// imports of P3

// imports of P4

// imports of P5
import com.syvirel.lyricalvideomaker.model.TransformParams;
import java.util.ArrayList;
import java.util.List;

// imports of P6

// imports of P7
import android.app.ActivityManager;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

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
    public static String localeTag;
    public static int defaultVideoWidth = 1280;
    public static int defaultVideoHeight = 720;


    // ---- P2 render engine ----


    // ---- P3 project data and storage ----


    // ---- P4 materials store and downloads ----


    // ---- P5 editor ----
    private List<TransformParams> backgroundList;

    /**
     * The editor's background colours: x the colour, y its swatch, rotation the background value
     * (4 and up; 1 to 3 are blur, black and white), flipped whether it is the chosen one.
     */
    public List<TransformParams> getBackgroundList() {
        if (backgroundList == null) {
            backgroundList = new ArrayList<TransformParams>();
            for (int i = 0; i < ExportBackgroundConfig.videoSetBgColors.length; i++) {
                TransformParams item = new TransformParams();
                item.x = ExportBackgroundConfig.videoSetBgColors[i];
                item.y = ExportBackgroundConfig.bgColorCircleDrawables[i];
                item.rotation = i + 4;
                backgroundList.add(item);
            }
        }
        return backgroundList;
    }

    /** The background entry for a background value, or null when the value has none (1 to 3). */
    public TransformParams getBgColorItem(int value) {
        for (TransformParams item : getBackgroundList()) {
            if (item.rotation == value) {
                return item;
            }
        }
        return null;
    }


    // ---- P6 trim, export, share ----


    // ---- P7 home, studio, settings, guides, background ----

    /** Whether a removable card offers a second output folder (the settings list it then). */
    public static boolean hasExternalSdCard = false;
    /** A sharing app that My Studio leaves out of its share list. */
    public static String excludedSharePackage = "";

    /** The output folder chosen in the settings: 0 the phone's, 1 the card's. */
    public static int outputPathType = 0;

    /** The app's default preferences (the settings screens keep their ints here). */
    public static SharedPreferences getAppPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(appContext);
    }

    /** Takes the output folder the settings saved. */
    public void updateOutputPath() {
        outputPathType = getAppPreferences().getInt("output_path_type", 0);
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
