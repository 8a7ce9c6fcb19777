/*
 * Stand-in for Google Mobile Ads' AdMob network extras: a bundle of extra request parameters.
 */
package com.google.android.gms.ads.mediation.admob;

import android.os.Bundle;

public final class AdMobExtras {

    public AdMobExtras(Bundle extras) {
    }
}
