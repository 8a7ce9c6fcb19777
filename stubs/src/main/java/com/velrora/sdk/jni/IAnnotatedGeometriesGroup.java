/*
 * Stand-in for the Velrora AR SDK's annotated-geometries group (the SDK is not served; the
 * renderer's annotation layout is not rebuilt, so its limits and colours are taken and not
 * drawn). It keeps each geometry with the annotation geometry its callback made for it.
 */
package com.velrora.sdk.jni;

import java.util.LinkedHashMap;
import java.util.Map;

public class IAnnotatedGeometriesGroup {

    private final Map<IGeometry, IGeometry> annotations = new LinkedHashMap<>();
    private AnnotatedGeometriesGroupCallback callback;

    IAnnotatedGeometriesGroup() {
    }

    public void registerCallback(AnnotatedGeometriesGroupCallback callback) {
        this.callback = callback;
    }

    public boolean addGeometry(IGeometry geometry, Object annotation) {
        if (geometry == null) return false;
        annotations.put(geometry, callback == null ? null : callback.loadAnnotation(geometry, annotation));
        return true;
    }

    public void removeGeometry(IGeometry geometry) {
        annotations.remove(geometry);
    }

    public IGeometry getAnnotationForGeometry(IGeometry geometry) {
        return annotations.get(geometry);
    }

    public void setDefaultConnectingLineColor(int red, int green, int blue, int alpha) {
    }

    public void setMaximumNumberOfAnnotatedGeometries(int maximum) {
    }

    public void setMaximumNumberOfAnnotationRows(int maximum) {
    }

    public void setBottomPadding(int padding) {
    }
}
