/*
 * Stand-in for the old Google ads mediation API's MediationAdRequest: what the app asked for,
 * handed to a network adapter.
 */
package com.google.ads.mediation;

import java.util.Set;

public class MediationAdRequest {

    private final Set<String> keywords;
    private final boolean testing;

    public MediationAdRequest(Set<String> keywords, boolean testing) {
        this.keywords = keywords;
        this.testing = testing;
    }

    public Set<String> getKeywords() {
        return keywords;
    }

    public boolean isTesting() {
        return testing;
    }
}
