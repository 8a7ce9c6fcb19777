/*
 * Stand-in for Google Maps' OnMapReadyCallback (Play services maps is served only on AndroidX, not
 * on the support library): SupportMapFragment hands it the GoogleMap stand-in.
 */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {

    void onMapReady(GoogleMap googleMap);
}
