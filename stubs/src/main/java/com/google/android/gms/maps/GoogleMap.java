/*
 * Stand-in for Google Maps' GoogleMap (Play services maps is served only on AndroidX, not on the
 * support library): it keeps the markers, the camera, the map type, the my-location switch and the
 * listeners, and colours the fragment's view by map type; it draws no tiles. Beside the real
 * members, getMarkers(), performMapClick(LatLng) and performInfoWindowClick(Marker) let a test see
 * what the map shows and tap it as a user would.
 */
package com.google.android.gms.maps;

import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {

    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_HYBRID = 4;

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    private final List<Marker> markers = new ArrayList<>();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 0);
    private int mapType = MAP_TYPE_NORMAL;
    private boolean myLocationEnabled;
    private OnInfoWindowClickListener infoWindowClickListener;
    private OnMapClickListener mapClickListener;
    private View view;

    GoogleMap() {
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        return marker;
    }

    public void clear() {
        markers.clear();
    }

    public void moveCamera(CameraUpdate update) {
        camera = update.position;
    }

    /** Moves the camera at once: there is nothing to animate. */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public int getMapType() {
        return mapType;
    }

    public void setMapType(int type) {
        mapType = type;
        paint();
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        infoWindowClickListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    /** Stand-in only: the markers on the map, in the order they were added. */
    public List<Marker> getMarkers() {
        return new ArrayList<>(markers);
    }

    /** Stand-in only: a tap on the map at the given point, as the map's listener gets it. */
    public void performMapClick(LatLng point) {
        if (mapClickListener != null) mapClickListener.onMapClick(point);
    }

    /**
     * Stand-in only: a tap on the info window of a marker on the map. As on the real map, only a
     * marker with a title shows one.
     */
    public void performInfoWindowClick(Marker marker) {
        if (infoWindowClickListener != null && markers.contains(marker) && marker.getTitle() != null) {
            infoWindowClickListener.onInfoWindowClick(marker);
        }
    }

    void setView(View view) {
        this.view = view;
        paint();
    }

    private void paint() {
        if (view != null) view.setBackgroundColor(mapType == MAP_TYPE_HYBRID ? 0xff3e5f3a : 0xffe8e4d8);
    }
}
