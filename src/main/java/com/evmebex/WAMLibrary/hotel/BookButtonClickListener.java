/*
 * Keeps the booking address as text and parses it into a Uri only when clicked, then hands it to
 * HotelDetails to open.
 */
package com.EvmeBex.WAMLibrary.hotel;

import android.net.Uri;
import android.view.View;

/** Opens the booking page of a room. */
class BookButtonClickListener implements View.OnClickListener {
    private final HotelDetails host;
    private final String bookUri;

    BookButtonClickListener(HotelDetails host, String bookUri) {
        this.host = host;
        this.bookUri = bookUri;
    }

    @Override
    public void onClick(View view) {
        host.openBookingPage(Uri.parse(bookUri));
    }
}
