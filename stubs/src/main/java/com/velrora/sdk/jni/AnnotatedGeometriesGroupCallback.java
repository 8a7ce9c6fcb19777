/*
 * Stand-in for the Velrora AR SDK's annotated-geometries callback (the SDK is not served): the
 * group asks it for the annotation geometry (a billboard) of each geometry added with its
 * annotation data.
 */
package com.velrora.sdk.jni;

public class AnnotatedGeometriesGroupCallback {

    /** Returns the geometry that shows the annotation, or null for none. */
    public IGeometry loadAnnotation(IGeometry geometry, Object annotation) {
        return null;
    }

    /** Releases the callback; the stand-in holds nothing native. */
    public void delete() {
    }
}
