/*
 * Stand-in for the old Google ads mediation API's MediationAdapter: what every network adapter
 * offers the mediation SDK.
 */
package com.google.ads.mediation;

public interface MediationAdapter<ADDITIONAL_PARAMETERS extends NetworkExtras, SERVER_PARAMETERS extends MediationServerParameters> {

    void destroy();

    Class<ADDITIONAL_PARAMETERS> getAdditionalParametersType();

    Class<SERVER_PARAMETERS> getServerParametersType();
}
