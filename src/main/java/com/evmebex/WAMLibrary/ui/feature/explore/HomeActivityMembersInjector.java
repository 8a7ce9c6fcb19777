/*
 * Fills the presenter field of a HomeActivity from a provider of ExploreMvpPresenter. Callers get
 * an instance through create and then call injectMembers for each activity. The static
 * injectPresenter does the same assignment with a provider passed in directly.
 */
package com.EvmeBex.WAMLibrary.ui.feature.explore;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class HomeActivityMembersInjector implements MembersInjector<HomeActivity> {
    private final Provider<ExploreMvpPresenter<ExploreView>> presenterProvider;

    public HomeActivityMembersInjector(Provider<ExploreMvpPresenter<ExploreView>> presenterProvider) {
        assert presenterProvider != null;
        this.presenterProvider = presenterProvider;
    }

    public static MembersInjector<HomeActivity> create(Provider<ExploreMvpPresenter<ExploreView>> presenterProvider) {
        return new HomeActivityMembersInjector(presenterProvider);
    }

    @Override
    public void injectMembers(HomeActivity instance) {
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // Each call asks the provider again, so whether activities share a presenter depends on
        // the provider. The field is written directly, so it must be visible to this package.
        instance.presenter = this.presenterProvider.get();
    }

    /**
     * Unlike injectMembers, this does not null-check the instance before assigning to it.
     */
    public static void injectPresenter(HomeActivity instance, Provider<ExploreMvpPresenter<ExploreView>> presenterProvider) {
        instance.presenter = presenterProvider.get();
    }
}
