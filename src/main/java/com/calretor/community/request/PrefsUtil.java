/*
 * Writes one string into the app's private SharedPreferences file; commit blocks until the write
 * finishes, and its boolean result is ignored.
 */
package com.calretor.community.request;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsUtil {
	public static void savePreference(Context context, String key, String value){
		SharedPreferences mPrefs = context.getSharedPreferences(
				"xvideoshoweditor_android123456", Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = mPrefs.edit();
		ed.putString(key, value);
		ed.commit();
	}
}
