/*
 * Relays AdFalcon's error callback to whichever mediation listener the adapter supplied. Each
 * constructor takes both adapters and one listener, banner or interstitial. onError maps the error
 * code and reports the failure together with the matching adapter.
 */
package com.google.ads.mediation.adfalcon;

import com.google.ads.AdRequest.ErrorCode;
import com.google.ads.mediation.MediationBannerAdapter;
import com.google.ads.mediation.MediationBannerListener;
import com.google.ads.mediation.MediationInterstitialAdapter;
import com.google.ads.mediation.MediationInterstitialListener;
import com.noqoush.adfalcon.android.sdk.ADFErrorCode;
import com.noqoush.adfalcon.android.sdk.ADFListener;

/**
 * Passes AdFalcon's answer to a banner or an interstitial request on to the mediation listener
 * that asked for it.
 */
class AdFalconMediationListener implements ADFListener {

	private final MediationBannerAdapter<?, ?> bannerAdapter;
	private final MediationInterstitialAdapter<?, ?> interstitialAdapter;
	/**
	 * Each constructor sets only one of these two listeners and leaves the other null. onError
	 * takes a null banner listener to mean the interstitial path.
	 */
	private MediationBannerListener bannerListener;
	private MediationInterstitialListener interstitialListener;

	AdFalconMediationListener(MediationBannerAdapter<?, ?> bannerAdapter, MediationInterstitialAdapter<?, ?> interstitialAdapter,
			MediationBannerListener listener) {
		this.bannerAdapter = bannerAdapter;
		this.interstitialAdapter = interstitialAdapter;
		this.bannerListener = listener;
	}

	AdFalconMediationListener(MediationBannerAdapter<?, ?> bannerAdapter, MediationInterstitialAdapter<?, ?> interstitialAdapter,
			MediationInterstitialListener listener) {
		this.bannerAdapter = bannerAdapter;
		this.interstitialAdapter = interstitialAdapter;
		this.interstitialListener = listener;
	}

	@Override
	public void onError(ADFErrorCode code, String message) {
		// Only NO_AVAILABLE_AD becomes NO_FILL; every other AdFalcon code is reported as
		// INTERNAL_ERROR.
		ErrorCode errorCode = code == ADFErrorCode.NO_AVAILABLE_AD ? ErrorCode.NO_FILL : ErrorCode.INTERNAL_ERROR;
		if (bannerListener != null)
			bannerListener.onFailedToReceiveAd(bannerAdapter, errorCode);
		else
			interstitialListener.onFailedToReceiveAd(interstitialAdapter, errorCode);
	}
}
