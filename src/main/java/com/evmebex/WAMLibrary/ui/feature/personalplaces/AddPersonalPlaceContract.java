package com.EvmeBex.WAMLibrary.ui.feature.personalplaces;

import com.EvmeBex.WAMLibrary.ui.base.MvpPresenter;
import com.EvmeBex.WAMLibrary.ui.base.MvpView;

import unnamed.PersonalPlace;

/**
 * The personal-place form and the presenter that loads and stores its place.
 */
public interface AddPersonalPlaceContract {

    interface View extends MvpView {
        void onPlaceAdded();

        void showMessage(String messageRes);

        void showPlace(PersonalPlace place);

        void onPlaceUpdated();

        void onPlaceDeleted();
    }

    interface Presenter<V extends View> extends MvpPresenter<V> {
        void loadPlace(String placeId);

        void addPlace(PersonalPlace place);

        /** Stores what the place's sync status asks for; DELETED removes it. */
        void updatePlace(PersonalPlace place);
    }
}
