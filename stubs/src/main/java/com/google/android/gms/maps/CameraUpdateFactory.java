/*
 * Stand-in for Google Maps' CameraUpdateFactory (Play services maps is served only on AndroidX, not
 * on the support library): camera positions for a point and zoom, or for bounds fitted into an
 * area in the Web Mercator projection (the world is 256 * 2^zoom pixels wide).
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {

    private static final float MAX_ZOOM = 21;

    private CameraUpdateFactory() {
    }

    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        return new CameraUpdate(new CameraPosition(latLng, zoom));
    }

    /** The bounds centred in a width x height pixel area, at the largest zoom that leaves padding pixels around them. */
    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int width, int height, int padding) {
        double south = mercator(bounds.southwest.latitude), north = mercator(bounds.northeast.latitude);
        double spanX = (bounds.northeast.longitude - bounds.southwest.longitude) / 360, spanY = north - south;
        double zoom = Math.min(log2(Math.max(1, width - 2 * padding) / (256 * spanX)),
                log2(Math.max(1, height - 2 * padding) / (256 * spanY)));
        LatLng centre = new LatLng(Math.toDegrees(Math.atan(Math.sinh((south + north) * Math.PI))),
                (bounds.southwest.longitude + bounds.northeast.longitude) / 2);
        return new CameraUpdate(new CameraPosition(centre, (float) Math.max(0, Math.min(MAX_ZOOM, zoom))));
    }

    /** The Mercator y of a latitude, as a share of the world's height (-0.5 to 0.5). */
    private static double mercator(double latitude) {
        return Math.log(Math.tan(Math.PI / 4 + Math.toRadians(latitude) / 2)) / (2 * Math.PI);
    }

    private static double log2(double value) {
        return Math.log(value) / Math.log(2);
    }
}
