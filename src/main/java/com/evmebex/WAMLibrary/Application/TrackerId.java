package com.EvmeBex.WAMLibrary.Application;

/**
 * The analytics trackers the application hands out; the app uses one.
 */
public enum TrackerId {
    APP_TRACKER
}
