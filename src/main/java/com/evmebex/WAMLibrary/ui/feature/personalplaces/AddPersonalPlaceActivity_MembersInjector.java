package com.EvmeBex.WAMLibrary.ui.feature.personalplaces;

import unnamed.AuthHelper;

/**
 * Sets the injected fields of {@link AddPersonalPlaceActivity}, which only its own package can reach.
 */
public final class AddPersonalPlaceActivity_MembersInjector {

    private AddPersonalPlaceActivity_MembersInjector() {
    }

    public static void injectPresenter(AddPersonalPlaceActivity instance,
                                       AddPersonalPlaceContract.Presenter<AddPersonalPlaceContract.View> presenter) {
        instance.presenter = presenter;
    }

    public static void injectSession(AddPersonalPlaceActivity instance, AuthHelper session) {
        instance.session = session;
    }
}
