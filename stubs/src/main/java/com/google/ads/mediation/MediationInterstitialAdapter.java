/*
 * Stand-in for the old Google ads mediation API's MediationInterstitialAdapter: a network adapter
 * that serves interstitials.
 */
package com.google.ads.mediation;

import android.app.Activity;

public interface MediationInterstitialAdapter<ADDITIONAL_PARAMETERS extends NetworkExtras, SERVER_PARAMETERS extends MediationServerParameters>
        extends MediationAdapter<ADDITIONAL_PARAMETERS, SERVER_PARAMETERS> {

    void requestInterstitialAd(MediationInterstitialListener listener, Activity activity,
            SERVER_PARAMETERS serverParameters, MediationAdRequest mediationAdRequest,
            ADDITIONAL_PARAMETERS networkExtras);

    void showInterstitial();
}
