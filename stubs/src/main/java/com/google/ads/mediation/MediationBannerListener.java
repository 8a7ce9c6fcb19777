/*
 * Stand-in for the old Google ads mediation API's MediationBannerListener: how a network adapter
 * reports on a banner request.
 */
package com.google.ads.mediation;

import com.google.ads.AdRequest;

public interface MediationBannerListener {

    void onFailedToReceiveAd(MediationBannerAdapter<?, ?> adapter, AdRequest.ErrorCode error);
}
