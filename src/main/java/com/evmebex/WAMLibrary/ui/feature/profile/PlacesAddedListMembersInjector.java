/*
 * Sets an activity's presenter field from a Provider. Both the instance method and the static
 * helper make one get() call per injection.
 */
package com.EvmeBex.WAMLibrary.ui.feature.profile;

import dagger.MembersInjector;
import javax.inject.Provider;

/**
 * This class is a {@link MembersInjector} implementation for {@link PlacesAddedListActivity}
 */

public final class PlacesAddedListMembersInjector implements MembersInjector<PlacesAddedListActivity> {

    private final Provider<PlacesAddedPresenter<PlacesAddedView>> presenterProvider;

    public PlacesAddedListMembersInjector(Provider<PlacesAddedPresenter<PlacesAddedView>> presenterProvider) {

        // Assertions are checked only when enabled in the VM; otherwise a null provider is
        // accepted here and fails later, at injection.
        assert presenterProvider != null;
        this.presenterProvider = presenterProvider;
    }

    public static MembersInjector<PlacesAddedListActivity> create(Provider<PlacesAddedPresenter<PlacesAddedView>> presenterProvider) {

        return new PlacesAddedListMembersInjector(presenterProvider);
    }

    @Override
    public void injectMembers(PlacesAddedListActivity instance) {

        if (instance == null) {

            throw new NullPointerException("Cannot inject members into a null reference");
        }

        // Each injection takes whatever presenterProvider.get() returns, which may be a new or a
        // shared presenter depending on the provider.
        instance.presenter = presenterProvider.get();
    }

    /**
     * Does the same assignment as injectMembers but without the null check on the instance.
     */
    public static void injectPresenter(

            PlacesAddedListActivity instance, Provider<PlacesAddedPresenter<PlacesAddedView>> presenterProvider) {

        instance.presenter = presenterProvider.get();
    }
}
