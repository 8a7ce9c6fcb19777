/*
 * Stand-in for the Velrora AR SDK's callback (the SDK is not served): the engine tells it when it
 * is ready for content and which geometry was touched.
 */
package com.velrora.sdk.jni;

public class IVelroraSDKCallback {

    public void onSDKReady() {
    }

    public void onGeometryTouched(IGeometry geometry) {
    }
}
