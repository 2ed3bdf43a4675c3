/*
 * Delegates the network check to NetworkUtil.isNetworkAvailable and returns its answer unchanged.
 */
package com.syvirel.lyricalvideomaker.util;

import android.content.Context;

/** Device state the material screens ask about. */
public class TDevice {

    public static boolean hasInternet(Context context) {
        return NetworkUtil.isNetworkAvailable(context);
    }
}
