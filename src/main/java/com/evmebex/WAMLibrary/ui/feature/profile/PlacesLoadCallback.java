package com.EvmeBex.WAMLibrary.ui.feature.profile;

import java.util.List;
import java.util.Map;

import unnamed.Place2;

// Callback to list places entered by the user
public interface PlacesLoadCallback {

    // When places acquired they are sent to the View
    void onPlacesLoaded(List<Map.Entry<String, Place2>> mPlaces);

    // When some error exists, its called
    void onError(String message);

    // When no places exists
    void onNoPlaces();
}
