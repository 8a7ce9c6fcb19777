/*
 * Stand-in for Google Maps' MarkerOptions (Play services maps is served only on AndroidX, not on
 * the support library): what GoogleMap.addMarker makes a Marker of.
 */
package com.google.android.gms.maps.model;

public final class MarkerOptions {

    LatLng position;
    String title, snippet;
    BitmapDescriptor icon;
    boolean visible = true;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    public MarkerOptions snippet(String snippet) {
        this.snippet = snippet;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    public MarkerOptions visible(boolean visible) {
        this.visible = visible;
        return this;
    }

    public LatLng getPosition() {
        return position;
    }
}
