/*
 * Keeps the application Context and the current login id in statics. setLoginId stores the id in
 * memory and also persists it through PrefsUtil, so setAppContext must run first.
 */
package com.calretor.community.request;

import android.content.Context;

public class AppState {
	private static Context appContext;
	private static String loginId = "";
	private static boolean loginFlag = true;

	public static Context getAppContext() {
		return appContext;
	}

	public static void setAppContext(Context appContext) {
		AppState.appContext = appContext;
	}

	public static void setLoginId(String loginId) {
		AppState.loginId = loginId;
		PrefsUtil.savePreference(getAppContext(),
				"xvideoshoweditor_LoginID", loginId);
	}	
}
