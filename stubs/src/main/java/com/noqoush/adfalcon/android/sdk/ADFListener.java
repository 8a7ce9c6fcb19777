/*
 * Stand-in for the AdFalcon SDK's ad listener (not served): how a banner or interstitial request
 * is answered.
 */
package com.noqoush.adfalcon.android.sdk;

public interface ADFListener {

    void onError(ADFErrorCode code, String message);
}
