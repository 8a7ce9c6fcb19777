package unnamed;

import com.EvmeBex.WAMLibrary.ui.feature.personalplaces.AddPersonalPlaceActivity;

import dagger.Component;

/**
 * Injects the personal-places screen: its presenter and the signed-in user's session.
 */
@Component(dependencies = AppComponent.class)
public interface PersonalPlacesComponent {

    void inject(AddPersonalPlaceActivity addPersonalPlaceActivity);
}
