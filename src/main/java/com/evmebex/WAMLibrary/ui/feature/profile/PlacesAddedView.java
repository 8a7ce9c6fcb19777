/*
 * Declares the three outcomes the presenter reports to the activity: keyed places, none, or an
 * error message.
 */
package com.EvmeBex.WAMLibrary.ui.feature.profile;

import java.util.List;
import java.util.Map;

import com.EvmeBex.WAMLibrary.ui.base.MvpView;

import unnamed.Place2;

public interface PlacesAddedView extends MvpView {

    void showPlaces(List<Map.Entry<String, Place2>> mPlaces);

    void showNoPlaces();

    void showError(String error);
}
