/*
 * Stand-in for the AdFalcon SDK's error codes (not served). The ad service is not rebuilt, so the
 * only answer is that no ad is available.
 */
package com.noqoush.adfalcon.android.sdk;

public enum ADFErrorCode {
    NO_AVAILABLE_AD
}
