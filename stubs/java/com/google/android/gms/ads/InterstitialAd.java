// Stands in for Google Mobile Ads' InterstitialAd: no ad is ever served, every load fails (no fill).
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {
    /** The "no fill" error code. */
    private static final int ERROR_CODE_NO_FILL = 3;
    private AdListener adListener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        adListener = listener;
    }

    /** Reports onAdFailedToLoad later on the main looper, to the listener set by then. */
    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (adListener != null) {
                    adListener.onAdFailedToLoad(ERROR_CODE_NO_FILL);
                }
            }
        });
    }

    /** Nothing was loaded, so nothing is shown. */
    public void show() {
    }
}
