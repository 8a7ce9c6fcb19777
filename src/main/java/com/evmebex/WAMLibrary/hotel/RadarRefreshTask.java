package com.EvmeBex.WAMLibrary.hotel;

/** On the render thread: whether the radar's help is due, from the billboards on screen. */
class RadarRefreshTask implements Runnable {
    private final HotelsAR host;

    RadarRefreshTask(HotelsAR host) {
        this.host = host;
    }

    @Override
    public void run() {
        host.checkRadarHelp();
    }
}
