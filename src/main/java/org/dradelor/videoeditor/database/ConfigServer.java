package org.dradelor.videoeditor.database;

/**
 * The addresses of the material server. Every URL is built on one base address, read from the
 * setting {@link #SERVER_SETTING} (a system property), so a run points the app at the server it
 * is given; without the setting it is the server on this machine.
 */
public class ConfigServer {

    public static final String SERVER_SETTING = "material.server.url";
    public static final String DEFAULT_SERVER = "http://127.0.0.1:8686";

    /** The user token the server handed out, sent along with material requests. */
    public static String token = "";

    public static String getServer() {
        String base = System.getProperty(SERVER_SETTING, DEFAULT_SERVER);
        return base.endsWith("/") ? base.substring(0, base.length() - 1) : base;
    }

    public static void setServer(String baseUrl) {
        System.setProperty(SERVER_SETTING, baseUrl);
    }

    /** Material zone: callers add "/themeClient/...", "/musicClient/..." and the like. */
    public static String getZoneUrl() {
        return getServer() + "/zone";
    }

    /** Files of the zone (music packages, pictures): callers add a relative path. */
    public static String getZoneFileUrl() {
        return getServer() + "/files/";
    }

    /** Material actions: callers add the action name and its "&" parameters. */
    public static String getMaterialUrl() {
        return getServer() + "/material?action=";
    }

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

    public static String getVSZoneUrl() {
        return getServer() + "/vs";
    }

    public static String getVSUploadZoneUrl() {
        return getServer() + "/vsupload";
    }
}
