/*
 * Persists per-user flags, counters and timestamps in one SharedPreferences file named user_info.
 * Each public static method opens that file and reads or writes a single key, and writes are
 * committed synchronously. Getters return a fixed default when a key was never written, so callers
 * never see a missing value. Several checks combine a stored flag with a stored millisecond
 * timestamp and treat the flag as valid only within a window measured from that timestamp. The
 * app-icon badge methods open the same file with MODE_MULTI_PROCESS, so values written by another
 * process are reloaded there.
 */
package com.syvirel.lyricalvideomaker;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.syvirel.lyricalvideomaker.util.DeviceInfo;

public class UserInfoPreferences {

    /**
     * commit() writes to disk on the calling thread before returning, and its boolean result is
     * ignored, so a failed write goes unnoticed. A null Boolean argument throws
     * NullPointerException when it is unboxed for putBoolean.
     */
    public static void setAppFirstRunV2(Context context, Boolean isFirstRun) {
        // The platform caches the instance per file name, so repeated lookups on each call return
        // the same object.
        SharedPreferences prefs = context.getSharedPreferences("user_info",
                Context.MODE_PRIVATE);
        Editor editor = prefs.edit();

        editor.putBoolean("is_app_first_run_v2", isFirstRun);

        editor.commit();
    }

    public static Boolean getAppFirstRunV2(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("user_info",
                Context.MODE_PRIVATE);
        // Defaults to true, so a fresh install reports a first run until setAppFirstRunV2 stores
        // false.
        return prefs.getBoolean("is_app_first_run_v2", true);
    }

    public static void setFirstRun(Context context, Boolean isFirstRun) {
        SharedPreferences prefs = context.getSharedPreferences("user_info",
                Context.MODE_PRIVATE);
        Editor editor = prefs.edit();

        // The key embeds the current version code, so each app version keeps its own flag. For
        // example, version 12 uses is_first_run12, and after an upgrade to 13 the new key is
        // unset, so getFirstRun reads true again.
        editor.putBoolean("is_first_run" + DeviceInfo.getVersionCode(context),
                isFirstRun);

        editor.commit();
    }

    public static Boolean getFirstRun(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("user_info",
                Context.MODE_PRIVATE);
        // Must build the key exactly as setFirstRun does, or the two methods would read and write
        // different entries.
        return prefs.getBoolean(
                "is_first_run" + DeviceInfo.getVersionCode(context), true);
    }

    public static void setV7Md5(Context context, String v7Md5) {
        SharedPreferences prefs = context.getSharedPreferences("user_info",
                Context.MODE_PRIVATE);
        Editor editor = prefs.edit();

        editor.putString("v7_md5", v7Md5);

        editor.commit();
    }

    public static String getV7Md5(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("user_info",
                Context.MODE_PRIVATE);
        // Returns an empty string, not null, when no value was stored.
        return prefs.getString("v7_md5", "");
    }

    public static void setFontColorProgress(Context context, int index) {
        SharedPreferences prefs = context.getSharedPreferences("user_info",
                Context.MODE_PRIVATE);
        Editor editor = prefs.edit();
        editor.putInt("fontColorProgress", index);
        editor.commit();
    }

    public static int getFontColorProgress(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("user_info",
                Context.MODE_PRIVATE);
        // 1791 is returned when nothing has been stored yet.
        return prefs.getInt("fontColorProgress", 1791);
    }

    public static void setThemeVerCode(Context context, int themeVerCode) {
        SharedPreferences prefs = context.getSharedPreferences("user_info",
                Context.MODE_PRIVATE);
        Editor editor = prefs.edit();

        editor.putInt("themeVerCode", themeVerCode);

        editor.commit();
    }

    public static int getThemeVerCode(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("user_info",
                Context.MODE_PRIVATE);
        // 0 is returned until a version code is first saved, so the unset state cannot be told
        // apart from a stored 0.
        return prefs.getInt("themeVerCode", 0);
    }

    public static void setStickerVerCode(Context context, int stickerVerCode) {
        SharedPreferences prefs = context.getSharedPreferences("user_info",
                Context.MODE_PRIVATE);
        Editor editor = prefs.edit();

        editor.putInt("stickerVerCode", stickerVerCode);

        editor.commit();
    }

    public static int getStickerVerCode(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("user_info",
                Context.MODE_PRIVATE);
        return prefs.getInt("stickerVerCode", 0);
    }

    public static void setSoundVerCode(Context context, int soundVerCode) {
        SharedPreferences prefs = context.getSharedPreferences("user_info",
                Context.MODE_PRIVATE);
        Editor editor = prefs.edit();

        editor.putInt("soundVerCode", soundVerCode);

        editor.commit();
    }

    public static int getSoundVerCode(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("user_info",
                Context.MODE_PRIVATE);
        // Each kind of version code keeps its own key, so updating one leaves the others
        // untouched.
        return prefs.getInt("soundVerCode", 0);
    }

    public static void setFxVerCode(Context context, int fxVerCode) {
        SharedPreferences prefs = context.getSharedPreferences("user_info",
                Context.MODE_PRIVATE);
        Editor editor = prefs.edit();

        editor.putInt("fxVerCode", fxVerCode);

        editor.commit();
    }

    public static int getFxVerCode(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("user_info",
                Context.MODE_PRIVATE);
        return prefs.getInt("fxVerCode", 0);
    }

    public static void setMusicVerCode(Context context, int musicVerCode) {
        SharedPreferences prefs = context.getSharedPreferences("user_info",
                Context.MODE_PRIVATE);
        Editor editor = prefs.edit();

        editor.putInt("musicVerCode", musicVerCode);

        editor.commit();
    }

    public static int getMusicVerCode(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("user_info",
                Context.MODE_PRIVATE);
        return prefs.getInt("musicVerCode", 0);
    }

    public static void setSubtitleVerCode(Context context, int subtitleVerCode) {
        SharedPreferences prefs = context.getSharedPreferences("user_info",
                Context.MODE_PRIVATE);
        Editor editor = prefs.edit();

        editor.putInt("subtitleVerCode", subtitleVerCode);

        editor.commit();
    }

    public static int getSubtitleVerCode(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("user_info",
                Context.MODE_PRIVATE);
        return prefs.getInt("subtitleVerCode", 0);
    }

    public static Boolean isMaterialUnlocked(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("user_info",
                Context.MODE_PRIVATE);
        // Both conditions must hold: the flag is true, and less than 24 hours (86,400,000 ms) have
        // passed since the stored time.
        Boolean isUnlocked = prefs.getBoolean("material_lock", false);
        // An unset time defaults to 0, which makes the elapsed value the full current epoch time,
        // so the window check fails even if the flag is true.
        long unLockTime = prefs.getLong("MaterialUnLockedTime", 0);
        return isUnlocked && (System.currentTimeMillis() - unLockTime < 24 * 3600 * 1000);
    }

    public static Boolean isMaterialAdUnlocked(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("user_info",
                Context.MODE_PRIVATE);
        Boolean isUnlocked = prefs.getBoolean("material_lock_ad", false);
        long unLockTime = prefs.getLong("MaterialAdUnLockedAdTime", 0);
        // The window is 7 days: 7 * 24 * 3600 * 1000 = 604,800,000 ms. That product still fits in
        // an int (limit about 2.147 billion) before it is widened for the long comparison. For
        // example, a stamp 6 days old passes and one 8 days old fails.
        return isUnlocked && (System.currentTimeMillis() - unLockTime < 7 *24 * 3600 * 1000);
    }

    public static boolean isAdInstalled(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("user_info",
                Context.MODE_PRIVATE);
        Boolean isAdInstall = prefs.getBoolean("isAdInstall", false);
        long adInstallTime = prefs.getLong("AdInstallTime", 0);
        // Uses the same 7-day window as isMaterialAdUnlocked, but with its own flag and time keys.
        return isAdInstall && (System.currentTimeMillis() - adInstallTime < 7 * 24 * 3600 * 1000);
    }

    public static void setMarkRemove(Context context, boolean isMarkRemove) {
        SharedPreferences prefs = context.getSharedPreferences("user_info",
                Context.MODE_PRIVATE);
        Editor editor = prefs.edit();
        editor.putBoolean("isMarkRemove", isMarkRemove);
        editor.commit();
    }

    public static boolean isMarkRemove(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("user_info",
                Context.MODE_PRIVATE);
        // Reads false until setMarkRemove stores true.
        return prefs.getBoolean("isMarkRemove", false);
    }

    public static void setNewUser(Context context, Boolean isNewUser) {
        SharedPreferences prefs = context.getSharedPreferences("user_info",
                Context.MODE_PRIVATE);
        Editor editor = prefs.edit();
        editor.putBoolean("is_new_user", isNewUser);
        editor.commit();
    }

    public static Boolean isNewUser(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("user_info",
                Context.MODE_PRIVATE);
        // Unlike the first-run flags, this defaults to false, so an install that never calls
        // setNewUser is not treated as new.
        return prefs.getBoolean("is_new_user", false);
    }

    public static void setMyVideoDataInit(Context context, Boolean isInit) {
        SharedPreferences prefs = context.getSharedPreferences("user_info",
                Context.MODE_PRIVATE);
        Editor editor = prefs.edit();
        editor.putBoolean("my_video_data_is_init", isInit);
        editor.commit();
    }

    public static Boolean isMyVideoDataInit(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("user_info",
                Context.MODE_PRIVATE);
        // Reads false until setMyVideoDataInit stores true, so a caller can run a one-time
        // initialisation while this is false.
        return prefs.getBoolean("my_video_data_is_init", false);
    }

    public static String[] getMaterialCount(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("user_info",
                Context.MODE_PRIVATE);
        // The default holds six comma-separated counts of 100. split returns them as unparsed
        // strings, so callers must convert them to numbers and handle a stored value with a
        // different number of entries. An empty stored string yields a one-element array holding
        // an empty string.
        String materialCountStr = prefs.getString("material_count", "100,100,100,100,100,100");
        return materialCountStr.split(",");
    }

    /**
     * 是否是第一次对应用图标进行角标
     */
    public static void setFirstBadgeApp(Context context, Boolean isFirst) {
        SharedPreferences prefs = context.getSharedPreferences("user_info", Context.MODE_MULTI_PROCESS);
        Editor editor = prefs.edit();
        editor.putBoolean("is_first_badge_app", isFirst);
        editor.commit();
    }

    public static Boolean isFirstBadgeApp(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("user_info", Context.MODE_MULTI_PROCESS);
        // Defaults to true, so the first check after install treats the badge as not yet applied
        // for the first time.
        return prefs.getBoolean("is_first_badge_app", true);
    }

    /**
     * 对图标进行角标的时间
     */
    public static void setAppIconBadgeTime(Context context, long badgeTime) {
        SharedPreferences prefs = context.getSharedPreferences("user_info", Context.MODE_MULTI_PROCESS);
        Editor editor = prefs.edit();
        editor.putLong("app_icon_badge_time", badgeTime);
        editor.commit();
    }

    public static long getAppIconBadgeTime(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("user_info", Context.MODE_MULTI_PROCESS);
        // Returns 0 when no badge time was stored. The setter stores whatever value the caller
        // passes and does not stamp the current time itself.
        return prefs.getLong("app_icon_badge_time", 0);
    }

    /**
     * 是否已经对图标进行了角标
     */
    public static void setBadgeAppIcon(Context context, Boolean isBadge) {
        SharedPreferences prefs = context.getSharedPreferences("user_info", Context.MODE_MULTI_PROCESS);
        Editor editor = prefs.edit();
        editor.putBoolean("is_badge_app_icon", isBadge);
        editor.commit();
    }

    public static Boolean isBadgeAppIcon(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("user_info", Context.MODE_MULTI_PROCESS);
        return prefs.getBoolean("is_badge_app_icon", false);
    }

    /**
     * 图标首次角标的时间间隔
     */
    public static void setAppIconFirstBadgeIntervalTime(Context context, long intervalTime) {
        SharedPreferences prefs = context.getSharedPreferences("user_info", Context.MODE_MULTI_PROCESS);
        Editor editor = prefs.edit();
        editor.putLong("app_icon_first_badge_interval_time", intervalTime);
        editor.commit();
    }

    public static long getAppIconFirstBadgeIntervalTime(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("user_info", Context.MODE_MULTI_PROCESS);
        // Both interval getters return 0 when unset, and callers must decide what a zero interval
        // means.
        return prefs.getLong("app_icon_first_badge_interval_time", 0);
    }

    /**
     * 重复对图标进行角标的时间间隔
     */
    public static void setAppIconRepeatBadgeIntervalTime(Context context, long intervalTime) {
        SharedPreferences prefs = context.getSharedPreferences("user_info", Context.MODE_MULTI_PROCESS);
        Editor editor = prefs.edit();
        editor.putLong("app_icon_repeat_badge_interval_time", intervalTime);
        editor.commit();
    }

    public static long getAppIconRepeatBadgeIntervalTime(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("user_info", Context.MODE_MULTI_PROCESS);
        return prefs.getLong("app_icon_repeat_badge_interval_time", 0);
    }

    /**
     * 图标角标请求是否成功
     */
    public static void setAppIconBadgeRequestSuccess(Context context, Boolean isSuccess) {
        SharedPreferences prefs = context.getSharedPreferences("user_info", Context.MODE_MULTI_PROCESS);
        Editor editor = prefs.edit();
        editor.putBoolean("app_icon_badge_request_success", isSuccess);
        editor.commit();
    }

    public static Boolean isAppIconBadgeRequestSuccess(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("user_info", Context.MODE_MULTI_PROCESS);
        // Defaults to true, so a badge request that was never recorded counts as successful.
        return prefs.getBoolean("app_icon_badge_request_success", true);
    }

    public static Boolean isMaterialAdWallUnlocked(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("user_info", Context.MODE_PRIVATE);
        Boolean isAdWall = prefs.getBoolean("material_ad_wall", false);
        long unLockTime = prefs.getLong("MaterialAdWallLockedTime", 0);
        // Valid for 24 hours from the time recorded by setMaterialAdWall; for example, a value
        // written at 10:00 reads true until just before 10:00 the next day.
        return isAdWall && (System.currentTimeMillis() - unLockTime < 24 * 3600 * 1000);
    }

    public static void setMaterialAdWall(Context context, Boolean isAdWall) {
        SharedPreferences prefs = context.getSharedPreferences("user_info", Context.MODE_PRIVATE);
        Editor editor = prefs.edit();
        editor.putBoolean("material_ad_wall", isAdWall);
        // The current time is stamped on every call, so each true write starts a fresh 24-hour
        // window for isMaterialAdWallUnlocked.
        editor.putLong("MaterialAdWallLockedTime", System.currentTimeMillis());
        editor.commit();
    }
}
