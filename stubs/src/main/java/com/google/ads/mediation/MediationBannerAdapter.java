/*
 * Stand-in for the old Google ads mediation API's MediationBannerAdapter: a network adapter that
 * serves banners.
 */
package com.google.ads.mediation;

import android.app.Activity;
import android.view.View;

import com.google.ads.AdSize;

public interface MediationBannerAdapter<ADDITIONAL_PARAMETERS extends NetworkExtras, SERVER_PARAMETERS extends MediationServerParameters>
        extends MediationAdapter<ADDITIONAL_PARAMETERS, SERVER_PARAMETERS> {

    void requestBannerAd(MediationBannerListener listener, Activity activity, SERVER_PARAMETERS serverParameters,
            AdSize adSize, MediationAdRequest mediationAdRequest, ADDITIONAL_PARAMETERS networkExtras);

    View getBannerView();
}
