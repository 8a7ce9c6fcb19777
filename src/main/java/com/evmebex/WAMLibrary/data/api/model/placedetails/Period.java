package com.EvmeBex.WAMLibrary.data.api.model.placedetails;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One opening period; close is null for a place open around the clock.
 */
public class Period {

    @SerializedName("open")
    @Expose
    OpeningTime open;

    @SerializedName("close")
    @Expose
    ClosingTime close;

    public OpeningTime getOpen() {
        return open;
    }

    public ClosingTime getClose() {
        return close;
    }
}
