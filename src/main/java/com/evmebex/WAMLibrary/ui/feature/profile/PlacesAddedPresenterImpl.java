/*
 * Connects the user-place repository to the list view. loadPlaces passes this presenter to the
 * repository as its callback, and the repository answers through exactly one of the three
 * callbacks. Each callback first checks that a view is still attached, so results that arrive
 * after detachView are logged and dropped.
 */
package com.EvmeBex.WAMLibrary.ui.feature.profile;

import com.EvmeBex.WAMLibrary.ui.base.BasePresenter;

import java.util.List;
import java.util.Map;

import unnamed.AuthRepository;
import unnamed.Log;
import unnamed.Place2;

/*
    Presenter class for PlacesAddedListActivity. Follows the MVP pattern.
 */

public class PlacesAddedPresenterImpl<V extends PlacesAddedView> extends BasePresenter<V> implements PlacesLoadCallback, PlacesAddedPresenter<V>  {

    private AuthRepository authRepository;

    public PlacesAddedPresenterImpl(AuthRepository authRepository){

        this.authRepository = authRepository;
    }

    @Override
    public void loadPlaces() {

        // The repository decides which callback to invoke; this method returns without waiting for
        // the result.
        authRepository.loadUserPlaces(this);
    }

    @Override
    public void onPlacesLoaded(List<Map.Entry<String, Place2>> mPlaces) {

        Log.info("onPlacesLoaded");

        // A missing view means the activity has already been destroyed; the places are discarded
        // rather than shown.
        if(!isViewAttached()){

            Log.info("View not attached");

            return;
        }

        getView().showPlaces(mPlaces);
    }

    @Override
    public void onError(String error) {

        // The error is logged before the attachment check, so it is recorded even when no view can
        // display it.
        Log.error("onError: %s", error);

        if (!isViewAttached()) {

            Log.info("View not attached");

            return;
        }

        getView().showError(error);
    }

    @Override
    public void onNoPlaces() {

        Log.info("noPlaces");

        if (!isViewAttached()) {

            Log.info("View not attached");

            return;
        }

        getView().showNoPlaces();
    }
}
