/* Stand-in for the Google Mobile Ads SDK (not served by any registry): only the members this project calls. */
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

/** How every stand-in ad loads: with an ad unit id it loads, without one the request is invalid. */
final class StubLoads {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private StubLoads() {
    }

    static void load(String adUnitId, final Runnable loaded, final AdListener listener) {
        final boolean valid = !TextUtils.isEmpty(adUnitId);
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (valid && loaded != null) {
                    loaded.run();
                }
                if (listener != null) {
                    if (valid) {
                        listener.onAdLoaded();
                    } else {
                        listener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
                    }
                }
            }
        });
    }
}
