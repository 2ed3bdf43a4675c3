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
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import java.io.File;
import java.util.ArrayList;
import org.dradelor.videoeditor.database.MediaClipTrim;

// imports of P7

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

    /** Store pages: the prefix of an app's page, and this app's own page. */
    public static String marketUrlPrefix = "https://play.google.com/store/";
    public static String playStoreUrl = marketUrlPrefix + "apps/details?id=com.syvirel.lyricalvideomaker";
    /** The pieces picked in the multi-clip trim, for its preview and its export. */
    public static ArrayList<MediaClipTrim> trimClipList;
    /** State of the share flow; set to 0 before a share screen starts. */
    public static int shareState = 0;
    /** Set once the share screen has shown its dialog, so it shows it once. */
    public static boolean shareDialogFlag = false;
    /** 1 while an export holds the share screen. */
    public static int exportLock = 0;
    /** Set by automated runs to skip waits meant for a user. */
    public static boolean isAutoTest = false;
    /** The notifier of the export in progress. */
    public static Object exportNotifier;
    /** Two storages are mounted: the phone's and a card. */
    public static boolean hasTwoSdCards = false;
    private static boolean useSecondaryStorage = false;
    /** Data screens leave for the next one; cleared when a tool screen starts anew. */
    public Object pendingData;
    public Object previewState;
    public Object editorSessionData;
    /** The editor of another app that started this one, if any. */
    public Object activeEditor;

    /** Closes a screen. */
    public static void finishActivity(Activity activity) {
        activity.finish();
    }

    /** This build is not the China version. */
    public static boolean isChinaVersion() {
        return false;
    }

    /** No trial period is given. */
    public static boolean isTrialMode() {
        return false;
    }

    /** Opens the store page of the app, where the pro version is bought; utm tells where from. */
    public static void openPurchase(Context context, String utm) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(playStoreUrl + "&referrer=" + utm));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Whether exports go to the second storage (the card). */
    public static boolean isSdCardStorage() {
        return useSecondaryStorage;
    }

    public static void setUseSecondaryStorage(boolean useCard) {
        useSecondaryStorage = useCard;
    }

    /** Back to the home screen, closing the screens above it. */
    public static void backToMain(Activity activity) {
        Intent intent = new Intent(activity, com.syvirel.lyricalvideomaker.slideshow.activity.MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.startActivity(intent);
        activity.finish();
    }

    /** Videos can be hidden in GalleryVault when that app is installed. */
    public boolean isGalleryVaultEnabled() {
        try {
            getPackageManager().getPackageInfo("com.thinkyeah.galleryvault", 0);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** A card is mounted beside the phone's storage. */
    public static boolean hasExternalSd() {
        if (appContext == null) {
            return false;
        }
        File[] dirs = appContext.getExternalFilesDirs(null);
        hasTwoSdCards = dirs != null && dirs.length > 1 && dirs[1] != null;
        return hasTwoSdCards;
    }


    // ---- P7 home, studio, settings, guides, background ----

}
