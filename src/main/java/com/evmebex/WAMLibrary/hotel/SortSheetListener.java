/*
 * Maps the picked item's id to a sort field and direction for HotelsList.sortHotels. Price low and
 * distance ascend; popularity, price high, stars and guest rating descend.
 */
package com.EvmeBex.WAMLibrary.hotel;

import android.content.DialogInterface;

import com.EvmeBex.WAMLibrary.R;

/** Sorts the hotels list by the sort sheet's chosen item. */
class SortSheetListener implements DialogInterface.OnClickListener {
    private final HotelsList host;

    SortSheetListener(HotelsList host) {
        this.host = host;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // which is compared against item ids, not a list position; an id that matches none of the
        // six branches does nothing.
        if (which == R.id.sort_popularity) {
            host.sortHotels("popularity", "descending");
        } else if (which == R.id.sort_price_low) {
            host.sortHotels("price", "ascending");
        } else if (which == R.id.sort_price_high) {
            host.sortHotels("price", "descending");
        } else if (which == R.id.sort_distance) {
            host.sortHotels("distance", "ascending");
        } else if (which == R.id.sort_stars) {
            // Stars and guest rating both put the highest values first.
            host.sortHotels("starRating", "descending");
        } else if (which == R.id.sort_guest_rating) {
            host.sortHotels("guestRating", "descending");
        }
    }
}
