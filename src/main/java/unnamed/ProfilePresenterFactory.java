/*
 * Supplies the places-added presenter for Dagger. Each get() fetches an AuthRepository from its
 * provider and passes it to ActivityModule.provideProfilePresenter, which constructs a new
 * PlacesAddedPresenterImpl. A null result raises NullPointerException instead of reaching the
 * caller.
 */
package unnamed;

import com.EvmeBex.WAMLibrary.ui.feature.profile.PlacesAddedPresenter;
import com.EvmeBex.WAMLibrary.ui.feature.profile.PlacesAddedView;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class ProfilePresenterFactory
    implements Factory<PlacesAddedPresenter<PlacesAddedView>> {
  private final ActivityModule module;
  private final Provider<AuthRepository> repositoryProvider;

  public ProfilePresenterFactory(
      ActivityModule module, Provider<AuthRepository> repositoryProvider) {
    // Asserts run only when Java assertions are enabled, so a null argument may only surface
    // later, when get() dereferences it.
    assert module != null;
    this.module = module;
    assert repositoryProvider != null;
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public PlacesAddedPresenter<PlacesAddedView> get() {
    return Preconditions.checkNotNull(
        module.provideProfilePresenter(repositoryProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<PlacesAddedPresenter<PlacesAddedView>> create(
      ActivityModule module, Provider<AuthRepository> repositoryProvider) {
    return new ProfilePresenterFactory(module, repositoryProvider);
  }

  /** Proxies {@link ActivityModule#provideProfilePresenter(AuthRepository)}. */
  public static PlacesAddedPresenter<PlacesAddedView> proxyProvideProfilePresenter(
      ActivityModule instance, AuthRepository repository) {
    // Builds the presenter directly from a given repository, skipping both the provider and the
    // null check.
    return instance.provideProfilePresenter(repository);
  }
}
