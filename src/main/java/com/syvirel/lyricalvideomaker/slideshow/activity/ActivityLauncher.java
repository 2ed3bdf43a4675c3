/*
 * Starts app screens by building an explicit Intent for an Activity class, adding an optional
 * extras Bundle, and handing it to the context. The screen-specific helpers all route through the
 * two generic launch methods, so extras handling and the choice between a plain start and a
 * start-for-result stay in one place.
 */
package com.syvirel.lyricalvideomaker.slideshow.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class ActivityLauncher {

    /**
     * Delegates with null extras, so the Intent carries no extras.
     */
    public static void launch(Context context, Class<? extends Activity> activityClass) {
        launch(context, activityClass, null);
    }

    public static void launch(Context context, Class<? extends Activity> activityClass, Bundle extras) {
        Intent launchIntent = new Intent(context, activityClass);
        // A null Bundle is skipped rather than passed to putExtras.
        if (extras != null) {
            launchIntent.putExtras(extras);
        }
        context.startActivity(launchIntent);
    }

    /**
     * The cast below throws ClassCastException when context is not an Activity, such as an
     * Application context; the result then arrives in that Activity's onActivityResult with
     * requestCode.
     */
    public static void launchForResult(Context context, Class<? extends Activity> activityClass, Bundle extras, int requestCode) {
        Intent launchIntent = new Intent(context, activityClass);
        if (extras != null) {
            launchIntent.putExtras(extras);
        }
        ((Activity) context).startActivityForResult(launchIntent, requestCode);
    }

    public static void launchMaterialCategory(Context context, Bundle extras) {
        launch(context, MaterialCategoryActivity.class, extras);
    }

    public static void launchMaterialCategoryForResult(Context context, Bundle extras, int requestCode) {
        launchForResult(context, MaterialCategoryActivity.class, extras, requestCode);
    }

    public static void launchMaterialCategorySetting(Context context, Bundle extras) {
        launch(context, MaterialCategorySettingActivity.class, extras);
    }

    public static void launchAudioPickerForResult(Context context, Bundle extras, int requestCode) {
        launchForResult(context, AudioPickerActivity.class, extras, requestCode);
    }

    public static void launchStub(Context context, Bundle extras) {
        // no-op
    }

    public static void launchStubForResult(Context context, Bundle extras, int requestCode) {
        // no-op
    }

    public static void launchStubAlt(Context context, Bundle extras) {
        // no-op
    }

    public static void launchStubAltForResult(Context context, Bundle extras, int requestCode) {
        // no-op
    }

    /**
     * Although it takes no request code, this starts for a result with code 0, so context must be
     * an Activity here too.
     */
    public static void launchMaterialSounds(Context context, Bundle extras) {
        launchForResult(context, MaterialSoundsActivity.class, extras, 0);
    }

    public static void launchMaterialSoundsForResult(Context context, Bundle extras, int requestCode) {
        launchForResult(context, MaterialSoundsActivity.class, extras, requestCode);
    }
}
