/*
 * Stand-in for Google Maps' CameraUpdate (Play services maps is served only on AndroidX, not on
 * the support library): the camera position that CameraUpdateFactory worked out.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdate {

    final CameraPosition position;

    CameraUpdate(CameraPosition position) {
        this.position = position;
    }
}
