package com.EvmeBex.WAMLibrary.data.api.model.placedetails;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.parceler.Parcel;

/**
 * One Google review of a place; time is in seconds. Parcelled through Parceler.
 */
@Parcel
public class Review {

    @SerializedName("author_name")
    @Expose
    String authorName;

    @SerializedName("text")
    @Expose
    String text;

    @SerializedName("time")
    @Expose
    long time;

    public String getAuthorName() {
        return authorName;
    }

    public String getText() {
        return text;
    }

    public long getTime() {
        return time;
    }
}
