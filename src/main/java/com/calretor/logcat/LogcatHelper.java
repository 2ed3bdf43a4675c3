/*
 * Decides whether the app's logging runs by testing the debuggable bit of the application info;
 * isLogEnabled is the same test under a second name.
 */
package com.calretor.logcat;

import android.content.Context;
import android.content.pm.ApplicationInfo;

/**
 * Says whether the app's own logging is on: it is for a debuggable build.
 */
public class LogcatHelper {

    /**
     * A null context yields false instead of throwing.
     */
    public static boolean isEnabled(Context context) {
        return context != null
                && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static boolean isLogEnabled(Context context) {
        return isEnabled(context);
    }
}
