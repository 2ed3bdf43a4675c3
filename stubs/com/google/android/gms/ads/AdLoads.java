// Stand-in helper for Google Mobile Ads: no ad network here, so every load reports a network error on the main thread.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

final class AdLoads {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private AdLoads() {
    }

    static void failLater(final AdListener listener) {
        if (listener == null) {
            return;
        }
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NETWORK_ERROR);
            }
        });
    }
}
