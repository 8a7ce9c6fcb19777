/*
 * Declares Dagger bindings for one screen, built around the Activity passed to the constructor.
 * The AuthRepository binding consumes the SharedPreferences and AuthHelper bindings declared here,
 * and both presenter bindings take that repository. A graph that uses this module therefore wires
 * context to preferences to repository to presenter.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.EvmeBex.WAMLibrary.ui.feature.explore.ExploreMvpPresenter;
import com.EvmeBex.WAMLibrary.ui.feature.explore.ExplorePresenter;
import com.EvmeBex.WAMLibrary.ui.feature.explore.ExploreView;
import com.EvmeBex.WAMLibrary.ui.feature.profile.PlacesAddedPresenter;
import com.EvmeBex.WAMLibrary.ui.feature.profile.PlacesAddedPresenterImpl;
import com.EvmeBex.WAMLibrary.ui.feature.profile.PlacesAddedView;

import javax.inject.Named;

import dagger.Module;
import dagger.Provides;

@Module
public class ActivityModule {

    private Activity activity;

    public ActivityModule(Activity activity) {
        this.activity = activity;
    }

    @Provides
    @Named("home_activity")
    Context provideActivityContext(){
        // Bound under the name home_activity, so it only satisfies requests with that qualifier.
        // The @ScreenScope Context parameters below match AppModule's binding instead, which
        // returns the Application.
        return activity;
    }

    @Provides
    SharedPreferences provideSharedPreferences(@ScreenScope Context context){
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    @Provides
    AuthHelper provideSettings(){
        return new AuthHelper();
    }

    @Provides
    AuthRepository provideRepository(@ScreenScope Context context, SharedPreferences preferences, AuthHelper settings){
        // None of these methods is scoped, so each request for AuthRepository builds a new
        // RepositoryImpl with a new AuthHelper.
        return new RepositoryImpl(context, preferences, settings);
    }

    @Provides
    ExploreMvpPresenter<ExploreView> provideExplorePresenter(AuthRepository repository){
        return new ExplorePresenter<>(repository);
    }

    @Provides
    PlacesAddedPresenter<PlacesAddedView> provideProfilePresenter(AuthRepository repository){
        return new PlacesAddedPresenterImpl<>(repository);
    }
}
