package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.EvmeBex.WAMLibrary.ui.feature.explore.ExploreMvpPresenter;
import com.EvmeBex.WAMLibrary.ui.feature.explore.ExploreView;
import com.EvmeBex.WAMLibrary.ui.feature.explore.HomeActivity;
import com.EvmeBex.WAMLibrary.ui.feature.explore.HomeActivityMembersInjector;
import com.EvmeBex.WAMLibrary.ui.feature.profile.PlacesAddedListActivity;
import com.EvmeBex.WAMLibrary.ui.feature.profile.PlacesAddedListActivityMembersInjector;
import com.EvmeBex.WAMLibrary.ui.feature.profile.ProfileMvpPresenter;
import com.EvmeBex.WAMLibrary.ui.feature.profile.ProfileView;

/**
 * Both modules are required. build() throws IllegalStateException naming whichever module is still
 * unset, checking AppModule first.
 */
public final class DaggerActivityComponent implements ActivityComponent {
  private jl<HomeActivity> homeActivityInjector;

  private jl<PlacesAddedListActivity> placesAddedListActivityInjector;

  private mc<Context> context;

  private mc<SharedPreferences> sharedPreferences;

  private mc<AuthHelper> authHelper;

  private mc<AuthRepository> authRepository;

  private mc<ExploreMvpPresenter<ExploreView>> exploreViewModel;

  private mc<ProfileMvpPresenter<ProfileView>> profileViewModel;

  private DaggerActivityComponent(Builder builder) {
    // The assert runs only when the JVM has assertions enabled. When reached through build(), the
    // builder is never null.
    assert builder != null;
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * Order matters here. Each provider is passed the ones created before it, so moving a line hands
   * a null provider to its factory.
   */
  private void initialize(final Builder builder) {
    this.context = ju.a(ApplicationContextFactory.create(builder.appModule));
    this.sharedPreferences =
        SharedPreferencesFactory.create(builder.activityModule, context);
    this.authHelper = SettingsFactory.create(builder.activityModule);
    // The repository depends on context, preferences and the auth helper. Both presenters share
    // this one repository provider.
    this.authRepository =
        RepositoryFactory.create(builder.activityModule, context, sharedPreferences, authHelper);
    this.exploreViewModel =
        ExplorePresenterFactory.create(builder.activityModule, authRepository);
    this.homeActivityInjector = HomeActivityMembersInjector.create(exploreViewModel);
    this.profileViewModel = ProfilePresenterFactory.create(builder.activityModule, authRepository);
    this.placesAddedListActivityInjector = PlacesAddedListActivityMembersInjector.create(profileViewModel);
  }

  @Override
  public void inject(HomeActivity exploreActivity) {
    homeActivityInjector.a(exploreActivity);
  }

  @Override
  public void inject(PlacesAddedListActivity placesAddedListActivity) {
    placesAddedListActivityInjector.a(placesAddedListActivity);
  }

  public static final class Builder {
    private ActivityModule activityModule;

    private AppModule appModule;

    private Builder() {}

    public ActivityComponent build() {
      if (appModule == null) {
        throw new IllegalStateException(AppModule.class.getCanonicalName() + " must be set");
      }
      if (activityModule == null) {
        throw new IllegalStateException(ActivityModule.class.getCanonicalName() + " must be set");
      }
      return new DaggerActivityComponent(this);
    }

    public Builder activityModule(ActivityModule activityModule) {
      this.activityModule = kb.a(activityModule);
      return this;
    }

    public Builder appModule(AppModule appModule) {
      this.appModule = kb.a(appModule);
      return this;
    }
  }
}
