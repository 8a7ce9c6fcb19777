package com.google.ads.mediation.adfalcon;

import com.google.ads.mediation.NetworkExtras;

/**
 * The extra request parameters of the AdFalcon network: none.
 */
public class AdFalconNetworkExtras implements NetworkExtras {
}
