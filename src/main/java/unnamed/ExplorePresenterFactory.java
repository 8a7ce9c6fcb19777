/*
 * Creates the explore presenter for Dagger by pulling an AuthRepository from its provider and
 * passing it to ActivityModule.provideExplorePresenter. get() asks the provider on each call, so
 * each presenter gets whatever repository the provider yields at that moment. With an unscoped
 * RepositoryFactory, that is a new one.
 */
package unnamed;

import com.EvmeBex.WAMLibrary.ui.feature.explore.ExploreMvpPresenter;
import com.EvmeBex.WAMLibrary.ui.feature.explore.ExploreView;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class ExplorePresenterFactory
    implements Factory<ExploreMvpPresenter<ExploreView>> {
  private final ActivityModule module;
  private final Provider<AuthRepository> repositoryProvider;

  public ExplorePresenterFactory(
      ActivityModule module, Provider<AuthRepository> repositoryProvider) {
    assert module != null;
    this.module = module;
    assert repositoryProvider != null;
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public ExploreMvpPresenter<ExploreView> get() {
    // Fails with NullPointerException and this message if the module returns null.
    return Preconditions.checkNotNull(
        module.provideExplorePresenter(repositoryProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<ExploreMvpPresenter<ExploreView>> create(
      ActivityModule module, Provider<AuthRepository> repositoryProvider) {
    return new ExplorePresenterFactory(module, repositoryProvider);
  }

  /** Proxies {@link ActivityModule#provideExplorePresenter(AuthRepository)}. */
  public static ExploreMvpPresenter<ExploreView> proxyProvideExplorePresenter(
      ActivityModule instance, AuthRepository repository) {
    // Builds the presenter from a repository already in hand, skipping both the provider and the
    // null check.
    return instance.provideExplorePresenter(repository);
  }
}
