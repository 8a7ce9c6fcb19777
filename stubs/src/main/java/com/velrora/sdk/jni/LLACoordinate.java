/*
 * Stand-in for the Velrora AR SDK's latitude/longitude/altitude coordinate (the SDK is not served).
 * Distances are measured along the earth's surface, so altitude and accuracy are taken and unused.
 */
package com.velrora.sdk.jni;

import android.location.Location;

public class LLACoordinate {

    private final double latitude;
    private final double longitude;

    public LLACoordinate(double latitude, double longitude, double altitude, double accuracy) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    /** The distance in metres. */
    public double distanceTo(LLACoordinate other) {
        float[] results = new float[1];
        Location.distanceBetween(latitude, longitude, other.latitude, other.longitude, results);
        return results[0];
    }
}
