package com.EvmeBex.WAMLibrary.hotel;

import com.velrora.sdk.jni.AnnotatedGeometriesGroupCallback;
import com.velrora.sdk.jni.IGeometry;

/**
 * Makes the billboard of each hotel geometry the annotation group is given: the texture that
 * HotelsAR draws, named by the hotel's id, loaded as a geometry that can be touched.
 */
class AnnotationCallback extends AnnotatedGeometriesGroupCallback {
    private final HotelsAR host;

    AnnotationCallback(HotelsAR host) {
        this.host = host;
    }

    @Override
    public IGeometry loadAnnotation(IGeometry geometry, Object annotation) {
        HotelAnnotation hotel = (HotelAnnotation) annotation;
        // The third text of a billboard is a score drawn as "n / 10"; a hotel annotation has none.
        String texture = host.createBillboard(hotel.name, hotel.price, "", hotel.image, hotel.hotelId);
        IGeometry billboard = texture == null ? null : host.velroraSdk.createGeometry(texture);
        host.billboardGeometries[hotel.index] = billboard;
        return billboard;
    }
}
