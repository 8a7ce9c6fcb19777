package com.EvmeBex.WAMLibrary.hotel;

/** A tap on a room's card opens its booking page, as its button does. */
class RoomCardClickListener extends BookButtonClickListener {

    RoomCardClickListener(HotelDetails host, String bookUri) {
        super(host, bookUri);
    }
}
