package com.EvmeBex.WAMLibrary.ui.feature.explore;

import android.os.Bundle;

import app.EvmeBex.WorldAroundMe.R;

/**
 * The camera AR view of the places found: ARViewActivity on its layout.
 */
public class PlacesARActivity extends ARViewActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentLayout(R.layout.places_ar);
        super.onCreate(savedInstanceState);
    }
}
