package com.EvmeBex.WAMLibrary.hotel;

import com.android.volley.Response;

import org.json.JSONObject;

/** Shows the hotel details reply and keeps it for a recreated screen. */
class DetailsResponseListener implements Response.Listener<JSONObject> {
    private final HotelDetails host;

    DetailsResponseListener(HotelDetails host) {
        this.host = host;
    }

    @Override
    public void onResponse(JSONObject response) {
        host.responseJson = response;
        host.populateDetails(response);
    }
}
