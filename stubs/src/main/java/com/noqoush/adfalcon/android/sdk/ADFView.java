/*
 * Stand-in for the AdFalcon SDK's banner view (not served). The ad service is not rebuilt: the
 * view takes the requested size and answers every request, on the main thread, with "no ad
 * available".
 */
package com.noqoush.adfalcon.android.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class ADFView extends View {

    private ADFListener listener;

    public ADFView(Activity activity) {
        super(activity);
    }

    public void setTestMode(boolean testMode) {
        // Test ads are not served either.
    }

    public void initialize(String siteId, ADFAdSize adSize, ADFTargetingParams params,
            ADFListener listener, boolean enableAutoRefresh) {
        float density = getResources().getDisplayMetrics().density;
        setMinimumWidth(Math.round(adSize.getWidth() * density));
        setMinimumHeight(Math.round(adSize.getHeight() * density));
        this.listener = listener;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (ADFView.this.listener != null)
                    ADFView.this.listener.onError(ADFErrorCode.NO_AVAILABLE_AD, "No ad available");
            }
        });
    }

    public void destroy() {
        listener = null;
    }
}
