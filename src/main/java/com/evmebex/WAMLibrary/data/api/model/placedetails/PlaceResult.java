package com.EvmeBex.WAMLibrary.data.api.model.placedetails;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import unnamed.Place;

/**
 * Gson model of the place in a Place Details reply: a search result with the fields only details
 * carry.
 */
public class PlaceResult extends Place {

    @SerializedName("formatted_address")
    @Expose
    String formattedAddress;

    @SerializedName("formatted_phone_number")
    @Expose
    String formattedPhoneNumber;

    @SerializedName("website")
    @Expose
    String website;

    @SerializedName("reviews")
    @Expose
    List<Review> reviews = new ArrayList<Review>();

    public String getFormattedAddress() {
        return formattedAddress;
    }

    public String getFormattedPhoneNumber() {
        return formattedPhoneNumber;
    }

    public String getWebsite() {
        return website;
    }

    public List<Review> getReviews() {
        return reviews;
    }
}
