/*
 * Exposes ActivityModule's AuthHelper binding as a Dagger Factory. The module method constructs a
 * new AuthHelper, so every get() returns a separate, null-checked instance.
 */
package unnamed;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class SettingsFactory implements Factory<AuthHelper> {
  private final ActivityModule module;

  public SettingsFactory(ActivityModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public AuthHelper get() {
    return Preconditions.checkNotNull(
        module.provideSettings(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<AuthHelper> create(ActivityModule module) {
    return new SettingsFactory(module);
  }

  /** Proxies {@link ActivityModule#provideSettings()}. */
  public static AuthHelper proxyProvideSettings(ActivityModule instance) {
    // Calls the module directly, without the null check.
    return instance.provideSettings();
  }
}
