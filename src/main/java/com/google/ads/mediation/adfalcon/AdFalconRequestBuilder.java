package com.google.ads.mediation.adfalcon;

import com.google.ads.AdSize;
import com.google.ads.mediation.MediationAdRequest;
import com.noqoush.adfalcon.android.sdk.ADFAdSize;
import com.noqoush.adfalcon.android.sdk.ADFTargetingParams;

import java.util.ArrayList;

/**
 * Turns a mediation request into AdFalcon's terms: its targeting and its banner size.
 */
class AdFalconRequestBuilder {

	private static final AdFalconRequestBuilder INSTANCE = new AdFalconRequestBuilder();

	static AdFalconRequestBuilder getInstance() {
		return INSTANCE;
	}

	ADFTargetingParams buildTargetingParams(MediationAdRequest mediationAdRequest) {
		ADFTargetingParams targeting = new ADFTargetingParams();
		if (mediationAdRequest.getKeywords() != null)
			targeting.setKeywords(new ArrayList<>(mediationAdRequest.getKeywords()));
		return targeting;
	}

	/**
	 * AdFalcon serves only its own sizes; any other size fails the request.
	 */
	ADFAdSize buildAdSize(AdSize adSize) {
		for (ADFAdSize size : ADFAdSize.values()) {
			if (size.getWidth() == adSize.getWidth() && size.getHeight() == adSize.getHeight())
				return size;
		}
		throw new IllegalArgumentException("AdFalcon has no banner of size " + adSize);
	}
}
