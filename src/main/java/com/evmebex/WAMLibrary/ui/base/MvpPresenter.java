/*
 * Contract for binding a presenter to one view and releasing it.
 */
package com.EvmeBex.WAMLibrary.ui.base;

public interface MvpPresenter <V extends MvpView> {
    void attachView(V mvpView);

    void detachView();
}
