/*
 * Drives the explore screen: loadEvents shows the loading state and asks the repository for
 * events, passing this presenter as the callback. The repository then reports back through one of
 * the four EventsCallback methods. Each callback first checks shouldIgnoreResult, and only if the
 * query is still wanted and a view is attached does it hide loading and show the matching state.
 * The queryCancelled flag is the state shared between the request side and the callbacks.
 */
package com.EvmeBex.WAMLibrary.ui.feature.explore;

import com.EvmeBex.WAMLibrary.ui.base.BasePresenter;

import unnamed.AuthRepository;
import unnamed.Log;

public class ExplorePresenter<V extends ExploreView> extends BasePresenter<V>
        implements EventsContract.EventsCallback, ExploreMvpPresenter<V> {

    private final AuthRepository authRepository;

    //whether to ignore the query result, and for not calling ExploreView after query is cancelled
    private boolean queryCancelled;


    public ExplorePresenter(AuthRepository authRepository) {
        this.authRepository = authRepository;
    }

    /**
     * Calls showLoading without checking isViewAttached, so a view must be attached first. It
     * clears the cancel flag before starting the request, so a cancel left over from an earlier
     * query does not suppress this one.
     */
    @Override
    public void loadEvents() {
        Log.debug("getEvents");
        getView().showLoading();
        queryCancelled = false;
        authRepository.getEvents(this);
    }

    @Override
    public void cancelQuery() {
        queryCancelled = true;
    }

    @Override
    public void onEventsLoaded() {
        Log.debug("onEventsLoaded");
        if (!shouldIgnoreResult()) {
            getView().hideLoading();
            getView().showEvents();
        }
    }

    @Override
    public void onError(String message) {
        Log.error("onError");
        if (!shouldIgnoreResult()) {
            getView().hideLoading();
            getView().showError(message);
        }
    }

    @Override
    public void onNoInternetConnection() {
        Log.error("noInternetConnectionError");
        if (!shouldIgnoreResult()) {
            getView().hideLoading();
            getView().showNoInternetConnection();
        }
    }

    @Override
    public void onNoResults() {
        Log.error("noResultsError");
        if (!shouldIgnoreResult()) {
            getView().hideLoading();
            getView().showNoResults();
        }
    }

    /*
     * Helper methods
     */
    private boolean shouldIgnoreResult() {
        // The cancel flag is checked before attachment, so a cancelled query is ignored even when
        // the view is attached. Either reason alone returns true, and both are logged.
        boolean result = false;
        if (queryCancelled) {
            Log.debug("Query cancelled");
            result = true;
        } else if (!isViewAttached()) {
            Log.debug("View not attached");
            result = true;
        }
        return result;
    }

}
