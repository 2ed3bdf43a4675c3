// Stand-in for the ads helper library com.adss: no ad network here, so no interstitial is ever shown.
package com.adss;

import android.content.Context;

public class Utility {

    public static void showInterstitialIfNeed(Context context) {
    }
}
