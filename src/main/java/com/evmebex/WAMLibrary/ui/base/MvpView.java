package com.EvmeBex.WAMLibrary.ui.base;

/**
 * Marker type that bounds the presenters' view parameter.
 */
public interface MvpView {

    // Common interface for all views
}
