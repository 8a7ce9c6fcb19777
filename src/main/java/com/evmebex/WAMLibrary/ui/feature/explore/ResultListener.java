package com.EvmeBex.WAMLibrary.ui.feature.explore;

/**
 * Callback carrying a request code and an action string.
 */
public interface ResultListener {
    void onResult2(int requestCode, String action);
}
