/*
 * Stand-in for the AdFalcon SDK's targeting parameters (not served): the keywords an ad request
 * carries.
 */
package com.noqoush.adfalcon.android.sdk;

import java.util.List;

public class ADFTargetingParams {

    private List<String> keywords;

    public void setKeywords(List<String> keywords) {
        this.keywords = keywords;
    }
}
