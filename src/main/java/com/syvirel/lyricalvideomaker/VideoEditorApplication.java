package com.syvirel.lyricalvideomaker;

import android.app.Application;
import android.content.Context;
import android.util.DisplayMetrics;

// imports of P1

// imports of P2

// imports of P3

// imports of P4
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;
import com.b.a.b.c_2;
import com.xinmei365.fontsdk.FontCenter;
import com.xinmei365.fontsdk.callback.FontScanCallBack;

// imports of P5
import com.syvirel.lyricalvideomaker.model.TransformParams;
import java.util.ArrayList;
import java.util.List;

// imports of P6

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

    /**
     * Shows the picture at the address (a web address or a file) in the view, the options'
     * picture until it is loaded.
     */
    public void displayImage(final String url, final ImageView view, c_2 options) {
        if (options != null && options.imageRes != 0) {
            view.setImageResource(options.imageRes);
        }
        if (url == null || url.length() == 0) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                if (!url.startsWith("http")) {
                    bitmap = BitmapFactory.decodeFile(url.replace("file://", ""));
                } else {
                    try {
                        java.io.InputStream in = new java.net.URL(url).openStream();
                        try {
                            bitmap = BitmapFactory.decodeStream(in);
                        } finally {
                            in.close();
                        }
                    } catch (java.io.IOException e) {
                        // the placeholder stays
                    }
                }
                showBitmap(view, bitmap);
            }
        }).start();
    }

    private static void showBitmap(final ImageView view, final Bitmap bitmap) {
        if (bitmap != null) {
            view.post(new Runnable() {
                @Override
                public void run() {
                    view.setImageBitmap(bitmap);
                }
            });
        }
    }

    /** Lists the fonts downloaded to the font folder. */
    public static void scanFonts(FontScanCallBack callBack) {
        FontCenter.getInstance().getLocalFontList(callBack);
    }

    public static void a(FontScanCallBack callBack) {
        scanFonts(callBack);
    }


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

}
