/*
 * Stand-in for the old Google ads mediation API's MediationServerParameters: the base of an ad
 * network's server-side parameters.
 */
package com.google.ads.mediation;

public class MediationServerParameters {
}
