/*
 * Stores two settings in the app's private "VideoEditor" preferences file: the chosen language
 * index and a flag saying the language changed. Each call fetches the preferences again, so no
 * state is kept in the class. The setters use commit, which writes at once and answers whether the
 * write succeeded.
 */
package com.syvirel.lyricalvideomaker.tool;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the language the user chose in the settings, and whether it changed since the screens
 * were made.
 */
public class ActivityHelper {

	private static final String PREF_FILE_NAME = "VideoEditor";
	private static final String PREF_LANGUAGE_INDEX = "setting_language_index";
	private static final String PREF_LANGUAGE_CHANGED = "setting_language_changed";

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
	}

	public static int getLanguageIndex(Context context) {
		// Defaults to 0 when no language was ever chosen.
		return prefs(context).getInt(PREF_LANGUAGE_INDEX, 0);
	}

	public static boolean setLanguageIndex(Context context, int index) {
		return prefs(context).edit().putInt(PREF_LANGUAGE_INDEX, index).commit();
	}

	public static boolean isLanguageChanged(Context context) {
		// Defaults to false until a setter writes true.
		return prefs(context).getBoolean(PREF_LANGUAGE_CHANGED, false);
	}

	public static boolean setLanguageChanged(Context context, boolean changed) {
		return prefs(context).edit().putBoolean(PREF_LANGUAGE_CHANGED, changed).commit();
	}
}
