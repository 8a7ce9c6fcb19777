package com.EvmeBex.WAMLibrary.hotel;

import android.widget.SeekBar;

/** Shows only the hotels within the distance the radar's seek bar is set to. */
class DistanceSeekListener implements SeekBar.OnSeekBarChangeListener {
    private final HotelsAR host;

    DistanceSeekListener(HotelsAR host) {
        this.host = host;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        for (int i = 0; i < host.distances.size(); i++) {
            if (host.poiGeometries[i] != null) host.poiGeometries[i].setVisible(host.distances.get(i) <= progress);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
