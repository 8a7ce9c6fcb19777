/*
 * Builds the AuthRepository for Dagger. It fetches a context, SharedPreferences and an AuthHelper
 * from three providers and hands them to ActivityModule.provideRepository, which creates a
 * RepositoryImpl. The providers are queried on every get(), so with the unscoped factories shown
 * here each repository gets its own new AuthHelper.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class RepositoryFactory implements Factory<AuthRepository> {
  private final ActivityModule module;
  private final Provider<Context> contextProvider;
  private final Provider<SharedPreferences> preferencesProvider;
  private final Provider<AuthHelper> settingsProvider;

  public RepositoryFactory(
      ActivityModule module,
      Provider<Context> contextProvider,
      Provider<SharedPreferences> preferencesProvider,
      Provider<AuthHelper> settingsProvider) {
    assert module != null;
    this.module = module;
    assert contextProvider != null;
    this.contextProvider = contextProvider;
    assert preferencesProvider != null;
    this.preferencesProvider = preferencesProvider;
    assert settingsProvider != null;
    this.settingsProvider = settingsProvider;
  }

  @Override
  public AuthRepository get() {
    // Java evaluates arguments left to right, so the context is obtained before preferences and
    // the AuthHelper. If any provider throws, no repository is built.
    return Preconditions.checkNotNull(
        module.provideRepository(
            contextProvider.get(), preferencesProvider.get(), settingsProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<AuthRepository> create(
      ActivityModule module,
      Provider<Context> contextProvider,
      Provider<SharedPreferences> preferencesProvider,
      Provider<AuthHelper> settingsProvider) {
    // Equivalent to calling the constructor directly.
    return new RepositoryFactory(module, contextProvider, preferencesProvider, settingsProvider);
  }

  /** Proxies {@link ActivityModule#provideRepository(Context, SharedPreferences, AuthHelper)}. */
  public static AuthRepository proxyProvideRepository(
      ActivityModule instance, Context context, SharedPreferences preferences, AuthHelper settings) {
    // Uses the values passed in, bypassing all three providers and the null check.
    return instance.provideRepository(context, preferences, settings);
  }
}
