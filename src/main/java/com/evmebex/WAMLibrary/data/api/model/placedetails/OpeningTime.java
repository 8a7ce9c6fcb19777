package com.EvmeBex.WAMLibrary.data.api.model.placedetails;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * When a period begins: the day (0 is Sunday) and the time as "hhmm".
 */
public class OpeningTime {

    @SerializedName("day")
    @Expose
    int day;

    @SerializedName("time")
    @Expose
    String time;

    public int getDay() {
        return day;
    }

    public String getTime() {
        return time;
    }
}
