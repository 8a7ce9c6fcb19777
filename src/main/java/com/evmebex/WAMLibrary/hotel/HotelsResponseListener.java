/*
 * Volley success handler for a hotels search, working in one of two modes chosen by the
 * constructor used. The other target stays null, and the null check on hotelFilter picks the
 * branch. In list mode it stores the filter arrays on HotelsList and builds a Hotel for each
 * result, with a formatted price and distance. It then appends them to hotels and notifies the
 * adapter; it only appends, so hotels from earlier replies stay in the list. In filter mode it
 * hands the arrays to populateFilters with a true flag, calls updateViewFilter, and swaps the
 * progress bar for the map image.
 */
package com.EvmeBex.WAMLibrary.hotel;

import android.view.View;

import com.android.volley.Response;

import java.util.Currency;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Takes a hotels search reply. For the hotels list it appends the hotels (price with the reply's
 * currency, distance in the chosen unit) and keeps the filter counts that the filter screen is
 * opened with; for the filter screen it refreshes the counts of the shown filters.
 */
class HotelsResponseListener implements Response.Listener<JSONObject> {
    /**
     * Kilometres-to-miles factor, applied to each result's distance only when the list's unit is
     * "mi".
     */
    private static final double MILES_PER_KILOMETRE = 0.621371;
    private HotelsList hotelsList;
    private HotelFilter hotelFilter;

    HotelsResponseListener(HotelsList hotelsList) {
        this.hotelsList = hotelsList;
    }

    HotelsResponseListener(HotelFilter hotelFilter) {
        this.hotelFilter = hotelFilter;
    }

    @Override
    public void onResponse(JSONObject response) {
        if (hotelFilter != null) {
            hotelFilter.populateFilters(response.optJSONArray("currencies"), response.optJSONArray("postFilterStarRatings"),
                    response.optJSONArray("propertyTypes"), response.optJSONArray("facilities"),
                    response.optJSONArray("themes"), response.optJSONArray("deals"), true);
            hotelFilter.updateViewFilter();
            hotelFilter.progressBar.setVisibility(View.INVISIBLE);
            hotelFilter.mapImageView.setVisibility(View.VISIBLE);
            return;
        }
        HotelsList host = hotelsList;
        host.starRatingsJson = response.optJSONArray("postFilterStarRatings");
        host.propertyTypesJson = response.optJSONArray("propertyTypes");
        host.facilitiesJson = response.optJSONArray("facilities");
        host.themesJson = response.optJSONArray("themes");
        host.dealsJson = response.optJSONArray("deals");
        // The symbol comes from the reply's ISO 4217 code through java.util.Currency, in the
        // default locale; for example, "USD" gives "$" in a US locale.
        String currencySymbol = Currency.getInstance(response.optString("currencyCode")).getSymbol();
        JSONArray results = response.optJSONArray("results");
        for (int i = 0; results != null && i < results.length(); i++) {
            JSONObject hotel = results.optJSONObject(i);
            double distance = hotel.optDouble("distance");
            // For example, 5 with unit "mi" becomes 5 × 0.621371 = 3.106855, which distanceFormat
            // then shapes before " mi" is appended.
            if (host.distanceUnit.contentEquals("mi")) {
                distance = distance * MILES_PER_KILOMETRE;
            }
            // A null minRate shows "-". Otherwise the price is the symbol, a space, and the amount
            // formatted by decimalFormat.
            String price = hotel.isNull("minRate") ? "-" : currencySymbol + " " + host.decimalFormat.format(hotel.optDouble("minRate"));
            // isNull is tested first because optString turns a JSON null into the text "null".
            // Keeping it as null here gives " - " and the red pin in the adapter.
            String guestRating = hotel.isNull("guestRating") ? null : hotel.optString("guestRating");
            host.hotels.add(new HotelsList.Hotel(hotel.optString("id"), hotel.optString("name"),
                    hotel.optDouble("latitude"), hotel.optDouble("longitude"), price,
                    host.distanceFormat.format(distance) + " " + host.distanceUnit,
                    hotel.optInt("starRating"), guestRating, hotel.optString("imageUrl")));
        }
        // The progress bar is hidden only once all results are appended; notifyDataSetChanged
        // redraws every row, the old ones included.
        host.progressBar.setVisibility(View.INVISIBLE);
        host.adapter.notifyDataSetChanged();
    }
}
