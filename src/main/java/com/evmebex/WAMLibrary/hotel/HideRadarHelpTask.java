/*
 * Runnable that, whenever run, makes the radar help layout of its HotelsAR invisible.
 */
package com.EvmeBex.WAMLibrary.hotel;

import android.view.View;

/** Hides the radar's help. */
class HideRadarHelpTask implements Runnable {
    private final HotelsAR host;

    HideRadarHelpTask(HotelsAR host) {
        this.host = host;
    }

    @Override
    public void run() {
        // INVISIBLE keeps the layout's space, so other views do not move.
        host.radarHelpLayout.setVisibility(View.INVISIBLE);
    }
}
