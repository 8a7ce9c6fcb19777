/*
 * Stand-in for the AdFalcon SDK's interstitial ad (not served). The ad service is not rebuilt:
 * a load is answered, on the main thread, with "no ad available", so there is never one to show.
 */
package com.noqoush.adfalcon.android.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class ADFInterstitial {

    private ADFListener listener;

    public ADFInterstitial(Activity activity, String siteId, ADFListener listener,
            ADFTargetingParams params, boolean testMode) {
        this.listener = listener;
    }

    public void loadInterstitialAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null)
                    listener.onError(ADFErrorCode.NO_AVAILABLE_AD, "No ad available");
            }
        });
    }

    public boolean isLoaded() {
        return false;
    }

    public void showInterstitialAd() {
        // Nothing is ever loaded.
    }

    public void setListener(ADFListener listener) {
        this.listener = listener;
    }
}
