package com.EvmeBex.WAMLibrary.hotel;

import android.app.Activity;
import android.view.View;

/** Returns the chosen filters to the hotels list as an OK result. */
class ApplyClickListener implements View.OnClickListener {
    private final HotelFilter host;

    ApplyClickListener(HotelFilter host) {
        this.host = host;
    }

    @Override
    public void onClick(View view) {
        host.resultCode = Activity.RESULT_OK;
        host.onBackPressed();
    }
}
