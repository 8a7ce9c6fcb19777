/*
 * Stand-in for Google Maps' SupportMapFragment on the support library's Fragment (Play services
 * maps is served only on AndroidX): a plain coloured view that draws no tiles, and one GoogleMap
 * stand-in per fragment, handed to each getMapAsync callback on the main looper once the
 * fragment's view exists. It can sit in a layout (<fragment android:name=...>) or be added with
 * newInstance().
 */
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class SupportMapFragment extends Fragment {

    private final GoogleMap map = new GoogleMap();
    private final List<OnMapReadyCallback> callbacks = new ArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static SupportMapFragment newInstance() {
        return new SupportMapFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = new View(inflater.getContext());
        map.setView(view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        deliverMap();
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        callbacks.add(callback);
        deliverMap();
    }

    private void deliverMap() {
        if (getView() == null || callbacks.isEmpty()) return;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                while (!callbacks.isEmpty()) {
                    callbacks.remove(0).onMapReady(map);
                }
            }
        });
    }
}
