/*
 * Stand-in for the Velrora AR SDK's radar (the SDK is not served; its renderer is not rebuilt, so
 * what it is to show is taken and not drawn): a screen-anchored geometry that takes touches once
 * picking is enabled.
 */
package com.velrora.sdk.jni;

public class IRadar extends IGeometry {

    IRadar() {
        super("radar", EGEOMETRY_TYPE.EGEOMETRY_TYPE_RADAR, false);
    }

    public void add(IGeometry geometry) {
    }

    public void setBackgroundTexture(String path) {
    }

    public void setObjectsDefaultTexture(String path) {
    }

    public void setObjectsScale(float scale) {
    }

    public void setRelativeToScreen(int anchor) {
    }

    public void setTranslation(Vector3d translation, boolean concat) {
    }
}
