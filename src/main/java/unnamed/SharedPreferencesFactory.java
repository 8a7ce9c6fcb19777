/*
 * Provides default SharedPreferences for Dagger. It gets a Context from its provider and passes it
 * to ActivityModule.provideSharedPreferences, which calls
 * PreferenceManager.getDefaultSharedPreferences on it.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class SharedPreferencesFactory
    implements Factory<SharedPreferences> {
  private final ActivityModule module;
  private final Provider<Context> contextProvider;

  public SharedPreferencesFactory(
      ActivityModule module, Provider<Context> contextProvider) {
    assert module != null;
    this.module = module;
    assert contextProvider != null;
    this.contextProvider = contextProvider;
  }

  @Override
  public SharedPreferences get() {
    // The context is requested again on each call, and a null result from the module raises
    // NullPointerException with the message below.
    return Preconditions.checkNotNull(
        module.provideSharedPreferences(contextProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<SharedPreferences> create(
      ActivityModule module, Provider<Context> contextProvider) {
    return new SharedPreferencesFactory(module, contextProvider);
  }

  /** Proxies {@link ActivityModule#provideSharedPreferences(Context)}. */
  public static SharedPreferences proxyProvideSharedPreferences(
      ActivityModule instance, Context context) {
    // Direct call with a supplied context, bypassing the provider and the null check.
    return instance.provideSharedPreferences(context);
  }
}
