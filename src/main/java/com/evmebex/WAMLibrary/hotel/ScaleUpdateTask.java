package com.EvmeBex.WAMLibrary.hotel;

/** Labels the radar's distance scale for the strip width measured: made once, then updated. */
class ScaleUpdateTask implements Runnable {
    private final HotelsAR host;
    private final float scaleStripWidth;

    ScaleUpdateTask(HotelsAR host, float scaleStripWidth) {
        this.host = host;
        this.scaleStripWidth = scaleStripWidth;
    }

    @Override
    public void run() {
        if (host.scaleLabelStart == null) {
            host.createScaleLabels(scaleStripWidth);
        } else {
            host.updateScaleLabels(scaleStripWidth);
        }
    }
}
