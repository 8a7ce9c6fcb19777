/*
 * Bridges mediation banner and interstitial requests to the AdFalcon SDK. A banner request builds
 * targeting and an ADFAdSize through the AdFalconRequestBuilder singleton, then creates and
 * initializes an ADFView kept in adView for getBannerView. An interstitial request builds
 * targeting the same way, creates an ADFInterstitial and starts loading it; showInterstitial
 * displays it later once loaded. Any exception while requesting is logged and reported to the
 * mediation listener as NO_FILL. destroy releases the banner and detaches the interstitial's
 * listener.
 */
package com.google.ads.mediation.adfalcon;

import android.app.Activity;
import android.util.Log;
import android.view.View;

import com.google.ads.AdRequest.ErrorCode;
import com.google.ads.AdSize;
import com.google.ads.mediation.MediationAdRequest;
import com.google.ads.mediation.MediationBannerAdapter;
import com.google.ads.mediation.MediationBannerListener;
import com.google.ads.mediation.MediationInterstitialAdapter;
import com.google.ads.mediation.MediationInterstitialListener;
import com.noqoush.adfalcon.android.sdk.ADFAdSize;
import com.noqoush.adfalcon.android.sdk.ADFInterstitial;
import com.noqoush.adfalcon.android.sdk.ADFTargetingParams;
import com.noqoush.adfalcon.android.sdk.ADFView;

/**
 * Mediation adapter for AdFalcon banners and interstitials. Both requests build an AdFalconMediationListener from this
 * adapter and the mediation listener.
 */
public class AdFalconAdapter implements
		MediationBannerAdapter<AdFalconNetworkExtras, AdFalconServerParameters>,
		MediationInterstitialAdapter<AdFalconNetworkExtras, AdFalconServerParameters> {

	/**
	 * Assigned only by requestBannerAd, so getBannerView returns null before a banner request.
	 */
	private ADFView adView;
	/**
	 * Assigned only by requestInterstitialAd; showInterstitial and destroy both check it for null.
	 */
	private ADFInterstitial interstitialAd;

	@Override
	public void destroy() {
		// Exceptions are swallowed so destroy never throws to its caller.
		try {
			if (adView != null)	
				adView.destroy();
			// Only the listener is cleared; the interstitial object itself stays referenced.
			if(interstitialAd != null)
				interstitialAd.setListener(null);
		} catch (Exception e) {
		}

	}

	@Override
	public Class<AdFalconNetworkExtras> getAdditionalParametersType() {
		return AdFalconNetworkExtras.class;
	}

	@Override
	public Class<AdFalconServerParameters> getServerParametersType() {
		return AdFalconServerParameters.class;
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getBannerView() {
		return adView;
	}

	@Override
	public void requestBannerAd(MediationBannerListener listener,
			Activity activity, AdFalconServerParameters serverParameters,
			AdSize adSize, MediationAdRequest mediationAdRequest,
			AdFalconNetworkExtras networkExtras) {
		
		try{
			// A null adSize throws a NullPointerException here, which the catch below turns into a
			// NO_FILL report.
			Log.i("AdFalconSDK", "Mediation Requests Banner Ad: " + adSize.toString());
			AdFalconRequestBuilder requestBuilder = AdFalconRequestBuilder.getInstance();
			ADFTargetingParams targeting = requestBuilder.buildTargetingParams(mediationAdRequest);
			ADFAdSize bannerSize = requestBuilder.buildAdSize(adSize);
			AdFalconMediationListener adFalconListener = new AdFalconMediationListener(this, this, listener);
			adView = new ADFView(activity);
			// Test mode mirrors the mediation request's isTesting flag.
			adView.setTestMode(mediationAdRequest.isTesting());
			// adFalconListener receives the SDK's callbacks for this banner.
			adView.initialize(serverParameters.siteID, bannerSize, targeting, adFalconListener, false);
		} catch (Exception e) {
			// Any failure above, including in the request builder, reaches the mediation listener
			// only as NO_FILL.
			listener.onFailedToReceiveAd(this, ErrorCode.NO_FILL);
			Log.e("AdFalconSDK", String.valueOf(e));
		}	
	}

	@Override
	public void requestInterstitialAd(MediationInterstitialListener listener, Activity activity,
			AdFalconServerParameters serverParameters, MediationAdRequest mediationAdRequest,
			AdFalconNetworkExtras networkExtras) {
		
		try{
			Log.i("AdFalconSDK", "Mediation Requests Interstitial Ad");
			AdFalconMediationListener adFalconListener = new AdFalconMediationListener(this, this, listener);
			ADFTargetingParams targeting = AdFalconRequestBuilder.getInstance().buildTargetingParams(mediationAdRequest);		
			// The test flag comes from the mediation request, as for banners.
			interstitialAd = new ADFInterstitial(activity, serverParameters.siteID, adFalconListener, targeting, mediationAdRequest.isTesting());
			// Loading starts here; displaying waits for showInterstitial.
			interstitialAd.loadInterstitialAd();
		} catch (Exception e) {
			listener.onFailedToReceiveAd(this, ErrorCode.NO_FILL);
			Log.e("AdFalconSDK", String.valueOf(e));
		}	
		
	}

	@Override
	public void showInterstitial() {
		// Nothing is shown unless an interstitial exists and isLoaded() returns true.
		if (interstitialAd != null && interstitialAd.isLoaded()) {
			interstitialAd.showInterstitialAd();
		}	
	}
}
