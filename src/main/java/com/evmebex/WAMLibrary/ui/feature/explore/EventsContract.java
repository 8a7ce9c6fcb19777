/*
 * Declares the callbacks an events load uses to report success, an error, no connection or no
 * results.
 */
package com.EvmeBex.WAMLibrary.ui.feature.explore;

public interface EventsContract {
    public interface EventsCallback {
        void onEventsLoaded();

        void onError(String error);

        void onNoInternetConnection();

        void onNoResults();
    }
}
