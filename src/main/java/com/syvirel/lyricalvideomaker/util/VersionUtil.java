package com.syvirel.lyricalvideomaker.util;

import android.content.Context;
import android.content.pm.PackageInfo;

/** The app's version as the package manager knows it. */
public class VersionUtil {

    public static String getVersionName(Context context) {
        try {
            PackageInfo info = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            return info.versionName;
        } catch (Exception e) {
            return "";
        }
    }
}
