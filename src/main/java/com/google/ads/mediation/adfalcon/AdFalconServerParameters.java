package com.google.ads.mediation.adfalcon;

import com.google.ads.mediation.MediationServerParameters;

/**
 * The server-side parameters of the AdFalcon network: the site the ads are requested for.
 */
public class AdFalconServerParameters extends MediationServerParameters {

	public String siteID;
}
