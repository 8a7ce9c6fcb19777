/*
 * Stand-in for the Velrora AR SDK's geometry (the SDK is not served; its renderer is not rebuilt,
 * so placement and scale are taken and not drawn). A geometry counts as rendered while it is
 * loaded and visible; its name is the base name of the file it was loaded from.
 */
package com.velrora.sdk.jni;

import java.io.File;

public class IGeometry {

    /** Anchors a screen-relative geometry at the top-left corner. */
    public static final int ANCHOR_TL = 1;

    private final String name;
    private final EGEOMETRY_TYPE type;
    boolean loaded = true;
    boolean pickingEnabled;
    private boolean visible = true;

    IGeometry(String path, EGEOMETRY_TYPE type, boolean pickingEnabled) {
        String fileName = new File(path).getName();
        int dot = fileName.lastIndexOf('.');
        this.name = dot > 0 ? fileName.substring(0, dot) : fileName;
        this.type = type;
        this.pickingEnabled = pickingEnabled;
    }

    public String getName() {
        return name;
    }

    public EGEOMETRY_TYPE getType() {
        return type;
    }

    public boolean getIsRendered() {
        return loaded && visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setPickingEnabled(boolean enabled) {
        pickingEnabled = enabled;
    }

    public void setScale(float scale) {
    }

    public void setLLALimitsEnabled(boolean enabled) {
    }

    public void setTranslationLLA(LLACoordinate coordinate) {
    }
}
