/*
 * Dagger singleton component over ActivityModule and AppModule that fills the injected members of
 * the home and places-added-list activities.
 */
package unnamed;

import com.EvmeBex.WAMLibrary.ui.feature.explore.HomeActivity;
import com.EvmeBex.WAMLibrary.ui.feature.profile.PlacesAddedListActivity;

import javax.inject.Singleton;

import dagger.Component;

@Singleton
@Component(modules = {ActivityModule.class, AppModule.class})
public interface ActivityComponent {

    void inject(HomeActivity exploreActivity);

    void inject(PlacesAddedListActivity placesAddedListActivity);
}
