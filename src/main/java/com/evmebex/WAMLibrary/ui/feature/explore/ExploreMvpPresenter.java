/*
 * Presenter contract for the explore screen, which adds starting an events load and cancelling it.
 */
package com.EvmeBex.WAMLibrary.ui.feature.explore;

import com.EvmeBex.WAMLibrary.ui.base.MvpPresenter;
import com.EvmeBex.WAMLibrary.ui.base.MvpView;

public interface ExploreMvpPresenter<V extends MvpView> extends MvpPresenter<V> {
    void loadEvents();

    void cancelQuery();
}
