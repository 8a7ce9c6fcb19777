/*
 * Stand-in for the Velrora AR SDK's geometry kinds (the SDK is not served): a model loaded from a
 * file, or the radar.
 */
package com.velrora.sdk.jni;

public enum EGEOMETRY_TYPE {
    EGEOMETRY_TYPE_MODEL,
    EGEOMETRY_TYPE_RADAR
}
