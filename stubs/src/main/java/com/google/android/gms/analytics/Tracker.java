/*
 * Stand-in for Google Analytics v4's Tracker: keeps its settings and records every hit it is sent
 * in {@link #sent}.
 */
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {

    public final List<Map<String, String>> sent = new ArrayList<>();
    /**
     * Settings are only stored here; unlike the real tracker, none of them changes what send does.
     */
    private final Map<String, String> settings = new HashMap<>();

    public void setAppName(String appName) {
        settings.put("appName", appName);
    }

    public void enableAutoActivityTracking(boolean enabled) {
        settings.put("autoActivityTracking", String.valueOf(enabled));
    }

    public void enableExceptionReporting(boolean enabled) {
        settings.put("exceptionReporting", String.valueOf(enabled));
    }

    public void setSessionTimeout(long seconds) {
        settings.put("sessionTimeout", String.valueOf(seconds));
    }

    public void enableAdvertisingIdCollection(boolean enabled) {
        settings.put("advertisingIdCollection", String.valueOf(enabled));
    }

    public void send(Map<String, String> hit) {
        sent.add(new HashMap<>(hit));
    }
}
