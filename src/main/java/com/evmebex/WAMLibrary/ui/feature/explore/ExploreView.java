/*
 * Display states the explore presenter switches between: loading, events, an error message, no
 * connection and no results.
 */
package com.EvmeBex.WAMLibrary.ui.feature.explore;

import com.EvmeBex.WAMLibrary.ui.base.MvpView;

public interface ExploreView extends MvpView {
    void showLoading();

    void hideLoading();

    void showEvents();

    void showError(String message);

    void showNoInternetConnection();

    void showNoResults();
}
