package com.EvmeBex.WAMLibrary.hotel;

import android.view.View;

/** Shows the radar's help in front, with the number of hotels. */
class ShowRadarHelpTask implements Runnable {
    private final HotelsAR host;

    ShowRadarHelpTask(HotelsAR host) {
        this.host = host;
    }

    @Override
    public void run() {
        host.updateCountText();
        host.radarHelpLayout.bringToFront();
        host.radarHelpLayout.setVisibility(View.VISIBLE);
    }
}
