package com.EvmeBex.WAMLibrary.hotel;

import android.view.ViewTreeObserver;

/** After the next layout (of a new configuration), measures the radar's scale again, once. */
class LayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    private final HotelsAR host;

    LayoutListener(HotelsAR host) {
        this.host = host;
    }

    @Override
    public void onGlobalLayout() {
        host.getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
        host.updateScaleWidth();
    }
}
