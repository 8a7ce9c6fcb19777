/*
 * Stand-in for the Velrora AR SDK's 3D vector (the SDK is not served).
 */
package com.velrora.sdk.jni;

public class Vector3d {

    public final float x;
    public final float y;
    public final float z;

    public Vector3d(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }
}
