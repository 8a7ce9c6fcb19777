/*
 * Stand-in for the old Google AdMob SDK's ad request, for its error codes (com.google.ads.AdRequest);
 * ad services are not rebuilt.
 */
package com.google.ads;

public class AdRequest {

    public enum ErrorCode {
        NO_FILL,
        INTERNAL_ERROR
    }
}
