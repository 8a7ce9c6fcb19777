package unnamed;

import com.EvmeBex.WAMLibrary.ui.feature.profile.ProfileMvpPresenter;
import com.EvmeBex.WAMLibrary.ui.feature.profile.ProfileView;

/**
 * Each get() yields a new presenter and asks repositoryProvider for its repository again.
 */
public final class ProfilePresenterFactory
    implements Factory<ProfileMvpPresenter<ProfileView>> {
  private final ActivityModule module;
  private final Provider<AuthRepository> repositoryProvider;

  public ProfilePresenterFactory(
      ActivityModule module, Provider<AuthRepository> repositoryProvider) {
    assert module != null;
    this.module = module;
    assert repositoryProvider != null;
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public ProfileMvpPresenter<ProfileView> get() {
    // A null presenter from the module throws NullPointerException with the message below.
    return Preconditions.checkNotNull(
        module.provideProfilePresenter(repositoryProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<ProfileMvpPresenter<ProfileView>> create(
      ActivityModule module, Provider<AuthRepository> repositoryProvider) {
    return new ProfilePresenterFactory(module, repositoryProvider);
  }

  /** Proxies {@link ActivityModule#provideProfilePresenter(AuthRepository)}. */
  public static ProfileMvpPresenter<ProfileView> proxyProvideProfilePresenter(
      ActivityModule instance, AuthRepository repository) {
    // Unlike get(), this performs no null check on the result.
    return instance.provideProfilePresenter(repository);
  }
}
