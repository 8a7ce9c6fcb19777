package com.EvmeBex.WAMLibrary.hotel;

import android.view.View;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/** A failed details request: the retry button takes the place of the progress bar. */
class DetailsErrorListener implements Response.ErrorListener {
    private final HotelDetails host;

    DetailsErrorListener(HotelDetails host) {
        this.host = host;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        host.progressBar.setVisibility(View.INVISIBLE);
        host.retryButton.setVisibility(View.VISIBLE);
    }
}
