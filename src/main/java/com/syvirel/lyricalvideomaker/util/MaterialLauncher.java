package com.syvirel.lyricalvideomaker.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/** Opens the app's page in the app store, where the full version is offered. */
public class MaterialLauncher {

    public static void openStore(Context context, int source) {
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=" + context.getPackageName()));
        // NEW_TASK lets a non-Activity context, such as the application, start the activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // no app store on the device
        }
    }

    public static void launch(Context context) {
        openStore(context, 0);
    }

    public static void open(Context context) {
        openStore(context, 0);
    }
}
