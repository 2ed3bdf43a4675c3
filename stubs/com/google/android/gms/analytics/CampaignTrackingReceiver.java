// Stand-in for Google Analytics' install-referrer receiver: keeps the last campaign referrer in the app's preferences; nothing is sent anywhere.
package com.google.android.gms.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class CampaignTrackingReceiver extends BroadcastReceiver {

	public static final String PREFS = "gms_analytics_campaign";

	@Override
	public void onReceive(Context context, Intent intent) {
		String referrer = intent == null ? null : intent.getStringExtra("referrer");
		if (referrer != null) {
			context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString("referrer", referrer).apply();
		}
	}
}
