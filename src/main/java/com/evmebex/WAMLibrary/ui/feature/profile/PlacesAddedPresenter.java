package com.EvmeBex.WAMLibrary.ui.feature.profile;

import com.EvmeBex.WAMLibrary.ui.base.MvpPresenter;
import com.EvmeBex.WAMLibrary.ui.base.MvpView;

/**
 * The activity depends only on this interface, and results come back through the attached view.
 */
public interface PlacesAddedPresenter<V extends MvpView> extends MvpPresenter<V> {

    // Loads the places added by the user
    void loadPlaces();
}
