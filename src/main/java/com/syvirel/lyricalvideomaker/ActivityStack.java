/*
 * Keeps a process-wide list of live activities. Once register hooks it into the Application, each
 * created activity is appended and each destroyed one removed, and finishActivity or finishAll ask
 * the listed ones to finish. getInstance creates the single instance lazily, and the list is only
 * touched inside synchronized methods. register must run before the first activity is created, or
 * earlier screens are never listed.
 */
package com.syvirel.lyricalvideomaker;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * The open activities, in the order they were created, so a flow can close the screens it
 * opened. It follows the activities through the Application's lifecycle callbacks.
 */
public class ActivityStack implements Application.ActivityLifecycleCallbacks {

    private static ActivityStack instance;
    /**
     * Keeps creation order; a finishing activity stays listed until its onActivityDestroyed call
     * arrives.
     */
    private final List<Activity> activities = new ArrayList<Activity>();

    public static synchronized ActivityStack getInstance() {
        if (instance == null) {
            instance = new ActivityStack();
        }
        return instance;
    }

    /** Starts following the activities of the application. */
    public void register(Application application) {
        application.registerActivityLifecycleCallbacks(this);
    }

    public synchronized void finishActivity(Class<?> cls) {
        // Loops over a copy so that list changes while activities finish cannot break the
        // iteration; the class must match exactly, so subclasses stay open.
        for (Activity activity : new ArrayList<Activity>(activities)) {
            if (activity.getClass().equals(cls)) {
                activity.finish();
            }
        }
    }

    public synchronized void finishAll(Context context) {
        // The context argument is not used; every listed activity is asked to finish.
        for (Activity activity : new ArrayList<Activity>(activities)) {
            activity.finish();
        }
    }

    @Override
    public synchronized void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        activities.add(activity);
    }

    @Override
    public synchronized void onActivityDestroyed(Activity activity) {
        activities.remove(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }
}
