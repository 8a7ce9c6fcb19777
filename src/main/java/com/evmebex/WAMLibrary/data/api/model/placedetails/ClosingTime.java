/*
 * Gson model for the closing side of a Period; getTime returns the time string exactly as parsed.
 */
package com.EvmeBex.WAMLibrary.data.api.model.placedetails;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * When a period ends, as "hhmm".
 */
public class ClosingTime {

    @SerializedName("time")
    @Expose
    String time;

    public String getTime() {
        return time;
    }
}
