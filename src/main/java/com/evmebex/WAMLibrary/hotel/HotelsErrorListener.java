package com.EvmeBex.WAMLibrary.hotel;

import android.view.View;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * A failed hotels search: the hotels list offers its refresh button in place of the list; the
 * filter screen keeps the counts it has.
 */
class HotelsErrorListener implements Response.ErrorListener {
    private HotelsList hotelsList;
    private HotelFilter hotelFilter;

    HotelsErrorListener(HotelsList hotelsList) {
        this.hotelsList = hotelsList;
    }

    HotelsErrorListener(HotelFilter hotelFilter) {
        this.hotelFilter = hotelFilter;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        if (hotelFilter != null) {
            hotelFilter.progressBar.setVisibility(View.INVISIBLE);
            hotelFilter.mapImageView.setVisibility(View.VISIBLE);
            return;
        }
        hotelsList.progressBar.setVisibility(View.INVISIBLE);
        hotelsList.recyclerView.setVisibility(View.INVISIBLE);
        hotelsList.refreshButton.setVisibility(View.VISIBLE);
    }
}
