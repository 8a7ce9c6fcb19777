/*
 * Sets the host's counter text each time the pager settles on a page; position counts from zero,
 * so the first of 5 photos reads "1 / 5".
 */
package com.EvmeBex.WAMLibrary.hotel;

import android.support.v4.view.ViewPager;

/** Counts the shown photo, "n / size". */
class ImagePageChangeListener extends ViewPager.SimpleOnPageChangeListener {
    private final HotelDetails host;

    ImagePageChangeListener(HotelDetails host) {
        this.host = host;
    }

    @Override
    public void onPageSelected(int position) {
        host.imageCounter.setText((position + 1) + " / " + host.imageUrls.size());
    }
}
