/*
 * Stand-in for the old Google ads mediation API's MediationInterstitialListener: how a network
 * adapter reports on an interstitial request.
 */
package com.google.ads.mediation;

import com.google.ads.AdRequest;

public interface MediationInterstitialListener {

    void onFailedToReceiveAd(MediationInterstitialAdapter<?, ?> adapter, AdRequest.ErrorCode error);
}
