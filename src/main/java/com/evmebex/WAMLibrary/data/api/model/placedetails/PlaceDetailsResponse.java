package com.EvmeBex.WAMLibrary.data.api.model.placedetails;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model of a Place Details reply: its status ("OK" when a place was found) and the place.
 */
public class PlaceDetailsResponse {

    @SerializedName("status")
    @Expose
    String status;

    @SerializedName("result")
    @Expose
    PlaceResult result;

    public String getStatus() {
        return status;
    }

    public PlaceResult getResult() {
        return result;
    }
}
