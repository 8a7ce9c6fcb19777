/*
 * Dagger-generated implementation of ActivityComponent: a Builder collects both modules, the
 * constructor wires a chain of providers once, and each inject call hands an activity to the
 * members injector built from that chain. Providers feed each other in order: the context feeds
 * shared preferences, then both plus the auth helper feed the repository, which backs both
 * presenters. The Builder must be given both modules before build(), and one component instance
 * then serves any number of inject calls.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.EvmeBex.WAMLibrary.ui.feature.explore.ExploreMvpPresenter;
import com.EvmeBex.WAMLibrary.ui.feature.explore.ExploreView;
import com.EvmeBex.WAMLibrary.ui.feature.explore.HomeActivity;
import com.EvmeBex.WAMLibrary.ui.feature.explore.HomeActivityMembersInjector;
import com.EvmeBex.WAMLibrary.ui.feature.profile.PlacesAddedListActivity;
import com.EvmeBex.WAMLibrary.ui.feature.profile.PlacesAddedListMembersInjector;
import com.EvmeBex.WAMLibrary.ui.feature.profile.PlacesAddedPresenter;
import com.EvmeBex.WAMLibrary.ui.feature.profile.PlacesAddedView;

import dagger.MembersInjector;
import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class DaggerActivityComponent implements ActivityComponent {
  private MembersInjector<HomeActivity> homeActivityInjector;

  private MembersInjector<PlacesAddedListActivity> placesAddedListActivityInjector;

  private Provider<Context> context;

  private Provider<SharedPreferences> sharedPreferences;

  private Provider<AuthHelper> authHelper;

  private Provider<AuthRepository> authRepository;

  private Provider<ExploreMvpPresenter<ExploreView>> exploreViewModel;

  private Provider<PlacesAddedPresenter<PlacesAddedView>> profileViewModel;

  private DaggerActivityComponent(Builder builder) {
    assert builder != null;
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * Order matters: each factory receives providers assigned on earlier lines, so moving a line
   * above its inputs would pass null.
   */
  private void initialize(final Builder builder) {
    // DoubleCheck wraps the context provider so the value is created once and that same instance
    // is returned for the life of this component.
    this.context = DoubleCheck.provider(ApplicationContextFactory.create(builder.appModule));
    this.sharedPreferences =
        SharedPreferencesFactory.create(builder.activityModule, context);
    // Named SettingsFactory, but it supplies the AuthHelper binding from ActivityModule.
    this.authHelper = SettingsFactory.create(builder.activityModule);
    this.authRepository =
        RepositoryFactory.create(builder.activityModule, context, sharedPreferences, authHelper);
    this.exploreViewModel =
        ExplorePresenterFactory.create(builder.activityModule, authRepository);
    this.homeActivityInjector = HomeActivityMembersInjector.create(exploreViewModel);
    this.profileViewModel = ProfilePresenterFactory.create(builder.activityModule, authRepository);
    this.placesAddedListActivityInjector = PlacesAddedListMembersInjector.create(profileViewModel);
  }

  @Override
  public void inject(HomeActivity exploreActivity) {
    homeActivityInjector.injectMembers(exploreActivity);
  }

  @Override
  public void inject(PlacesAddedListActivity placesAddedListActivity) {
    placesAddedListActivityInjector.injectMembers(placesAddedListActivity);
  }

  public static final class Builder {
    private ActivityModule activityModule;

    private AppModule appModule;

    private Builder() {}

    /**
     * Fails fast with IllegalStateException naming the missing module; appModule is checked before
     * activityModule.
     */
    public ActivityComponent build() {
      if (appModule == null) {
        throw new IllegalStateException(AppModule.class.getCanonicalName() + " must be set");
      }
      if (activityModule == null) {
        throw new IllegalStateException(ActivityModule.class.getCanonicalName() + " must be set");
      }
      return new DaggerActivityComponent(this);
    }

    /**
     * Rejects null immediately via checkNotNull; calling it again replaces the earlier module.
     */
    public Builder activityModule(ActivityModule activityModule) {
      this.activityModule = Preconditions.checkNotNull(activityModule);
      return this;
    }

    public Builder appModule(AppModule appModule) {
      this.appModule = Preconditions.checkNotNull(appModule);
      return this;
    }
  }
}
