/*
 * Sends the BADGE_COUNT_UPDATE broadcast carrying a count plus the package and class name of the
 * app's launch activity, which launchers that support it use to badge the icon. Clearing is the
 * same broadcast with count 0.
 */
package com.syvirel.lyricalvideomaker.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

/**
 * Puts a count on the app's launcher icon (or takes it off) through the badge broadcast the
 * launchers listen to.
 */
public class AppIconBadge {

	public static final String ACTION_BADGE_COUNT_UPDATE = "android.intent.action.BADGE_COUNT_UPDATE";

	public static void showBadge(Context context, int count) {
		ComponentName launcher = launcherComponent(context);
		// Without a launch activity there is no component to name, so nothing is sent.
		if (launcher == null) {
			return;
		}
		Intent intent = new Intent(ACTION_BADGE_COUNT_UPDATE);
		intent.putExtra("badge_count", count);
		intent.putExtra("badge_count_package_name", launcher.getPackageName());
		intent.putExtra("badge_count_class_name", launcher.getClassName());
		context.sendBroadcast(intent);
	}

	public static void clearBadge(Context context) {
		showBadge(context, 0);
	}

	private static ComponentName launcherComponent(Context context) {
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// The launch intent's component is the entry activity whose package and class the badge
		// extras name.
		return launch == null ? null : launch.getComponent();
	}
}
