package com.EvmeBex.WAMLibrary.hotel;

/** On the render thread: the hotel geometries anew for the new location. */
class LocationRefreshTask implements Runnable {
    private final HotelsAR host;

    LocationRefreshTask(HotelsAR host) {
        this.host = host;
    }

    @Override
    public void run() {
        host.updateGeometries();
    }
}
