package com.EvmeBex.WAMLibrary.hotel;

import android.graphics.Bitmap;

/** What a hotel's billboard shows: name, distance, price and image; index and id identify it. */
class HotelAnnotation {
    final int index;
    final String name, hotelId, distance, price;
    final Bitmap image;

    HotelAnnotation(HotelsAR host, int index, String name, String hotelId, String distance, String price, Bitmap image) {
        this.index = index;
        this.name = name;
        this.hotelId = hotelId;
        this.distance = distance;
        this.price = price;
        this.image = image;
    }
}
