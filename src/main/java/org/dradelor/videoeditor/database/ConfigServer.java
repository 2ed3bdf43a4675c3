/*
 * Builds every server URL anew on each call from a stored base address, so a base changed through
 * setServer is used by the very next lookup. The lookup reads the private preferences when the
 * application context is set, else a system property. It trims one trailing slash, and each public
 * getter then adds its fixed path.
 */
package org.dradelor.videoeditor.database;

import android.content.Context;

import com.syvirel.lyricalvideomaker.R;
import com.syvirel.lyricalvideomaker.VideoEditorApplication;

/**
 * The addresses of the material server. Every URL is built on one base address, the setting
 * "material_server_url" of the preferences "server_settings" (as SplashActivity reads its playlist
 * server), by default the server on this machine; without the app (a plain JVM run) the system
 * property of the same name stands in for the setting. The GIF search and its translation service
 * have settings of their own there, read the same way.
 */
public class ConfigServer {

    public static final String PREFERENCES = "server_settings";
    public static final String SERVER_SETTING = "material_server_url";
    /** The GIF search service and the translation service the GIF search asks, set the same way. */
    public static final String GIPHY_SETTING = "giphy_server_url";
    public static final String TRANSLATE_SETTING = "translate_server_url";

    /** The user token the server handed out, sent along with material requests. */
    public static String token = "";

    public static String getServer() {
        return getServer(SERVER_SETTING, R.string.material_server_url);
    }

    public static String getGiphyServer() {
        return getServer(GIPHY_SETTING, R.string.giphy_server_url);
    }

    public static String getTranslateServer() {
        return getServer(TRANSLATE_SETTING, R.string.translate_server_url);
    }

    private static String getServer(String setting, int defaultUrl) {
        Context context = VideoEditorApplication.appContext;
        // A stored setting wins; the string resource named by defaultUrl is used only when nothing
        // is stored for that key.
        String base = context == null ? System.getProperty(setting, "http://127.0.0.1:8686")
                : context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)
                .getString(setting, context.getString(defaultUrl));
        // Only one trailing slash is cut, so "/zone" joins a normal base with a single slash,
        // while a base ending in "//" keeps one of them.
        return base.endsWith("/") ? base.substring(0, base.length() - 1) : base;
    }

    /**
     * Changes only the material server; the GIF and translation settings keep their values. The
     * value is stored as given, and a trailing slash is trimmed only when it is read back.
     */
    public static void setServer(String baseUrl) {
        Context context = VideoEditorApplication.appContext;
        if (context == null) {
            System.setProperty(SERVER_SETTING, baseUrl);
        } else {
            // commit writes to disk before returning, unlike apply.
            context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit()
                    .putString(SERVER_SETTING, baseUrl).commit();
        }
    }

    /** Material zone: callers add "/themeClient/...", "/musicClient/..." and the like. */
    public static String getZoneUrl() {
        return getServer() + "/zone";
    }

    /** Files of the zone (music packages, pictures): callers add a relative path. */
    public static String getZoneFileUrl() {
        // Ends with a slash, unlike getZoneUrl, so callers add a path without a leading one.
        return getServer() + "/files/";
    }

    /** Material actions: callers add the action name and its "&" parameters. */
    public static String getMaterialUrl() {
        return getServer() + "/material?action=";
    }

    /**
     * Like getMaterialUrl, these end in "?action=" and are complete only once the caller adds an
     * action name.
     */
    public static String getAdsUrl() {
        return getServer() + "/ads?action=";
    }

    public static String getBadgeAppIconUrl() {
        return getServer() + "/badge?action=";
    }

    /** The app API: callers add the API version and the request path. */
    public static String getAppServer() {
        return getServer() + "/app/";
    }

    /**
     * The two "vs" paths share the base and differ only in their suffix.
     */
    public static String getVSZoneUrl() {
        return getServer() + "/vs";
    }

    public static String getVSUploadZoneUrl() {
        return getServer() + "/vsupload";
    }
}
