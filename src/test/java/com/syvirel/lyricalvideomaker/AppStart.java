/*
 * Test helpers that start the app the way the launcher does and then drive it by hand under
 * Robolectric. launchFromManifest resolves the launcher activity through the package manager and
 * passes its intent to start, which builds and sets up the activity. answerPermissions then plays
 * the user's part in a permission dialog, while waitOnMainThread and waitUntil move the paused
 * main looper on or wait for worker threads. textsShown reads back what a screen displays.
 */
package com.syvirel.lyricalvideomaker;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/** Starts the app as Android does: the manifest's launcher activity, the user's answer to its permission request. */
public final class AppStart {
    private AppStart() {
    }

    public static Activity launchFromManifest() throws ClassNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(main, 0);
        // Takes the first launcher match; with none, get(0) throws IndexOutOfBoundsException.
        ActivityInfo info = found.get(0).activityInfo;
        Intent launch = new Intent(main).setClassName(info.packageName, info.name)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        return start(launch);
    }

    public static Activity start(Intent intent) throws ClassNotFoundException {
        // The component must name an Activity subclass on the test classpath, or forName or
        // asSubclass throws.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Answers the activity's last permission request as the user would: allow or deny every permission asked. */
    public static void answerPermissions(Activity activity, boolean allow) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // getNextStartedActivity takes the intent off the queue, so a later call returns the
        // activity started after the dialog.
        Intent dialog = shadowOf(activity).getNextStartedActivity();
        if (dialog == null || !PackageManager.ACTION_REQUEST_PERMISSIONS.equals(dialog.getAction())) {
            throw new AssertionError("no permission dialog in front: " + dialog);
        }
        int[] results = new int[request.requestedPermissions.length];
        for (int i = 0; i < results.length; i++) {
            results[i] = allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        }
        if (allow) {
            // Granting in the shadow application as well means later permission checks see the
            // grant, not only the callback.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        }
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    public static void waitOnMainThread(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    /** Waits for the app's worker threads: runs the main looper until done holds or five minutes have passed; tells whether it holds. */
    public static boolean waitUntil(Callable<Boolean> done) throws Exception {
        return waitUntil(Duration.ZERO, done);
    }

    /** The same, moving the main looper's clock on by step each round, for work that the app posts with a delay; with a null step the main thread stays busy and runs nothing. */
    public static boolean waitUntil(Duration step, Callable<Boolean> done) throws Exception {
        // The deadline is checked only after done returns false, so done is always evaluated at
        // least once.
        long end = System.nanoTime() + TimeUnit.MINUTES.toNanos(5);
        while (!done.call()) {
            if (System.nanoTime() > end) {
                return false;
            }
            // Duration.ZERO runs only messages already due; null leaves the main looper untouched.
            if (step != null) {
                shadowOf(Looper.getMainLooper()).idleFor(step);
            }
            // The pause gives the worker threads time between checks.
            Thread.sleep(20);
        }
        return true;
    }

    public static List<String> textsShown(Activity activity) {
        List<String> texts = new ArrayList<String>();
        collectTexts(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collectTexts(View view, List<String> texts) {
        // A hidden or gone view is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Buttons and other TextView subclasses count too; empty texts are left out, and texts
        // come in depth-first order.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }
}
