/*
 * Stand-in for the old Google ads mediation API's NetworkExtras: the type of an ad network's
 * extra request parameters.
 */
package com.google.ads.mediation;

public interface NetworkExtras {
}
