package com.EvmeBex.WAMLibrary.hotel;

import android.app.Activity;
import android.view.View;

/** Closes the screen it is on, as the back key does. */
class CloseClickListener implements View.OnClickListener {
    private final Activity host;

    CloseClickListener(Activity host) {
        this.host = host;
    }

    @Override
    public void onClick(View view) {
        host.onBackPressed();
    }
}
