/*
 * Supplies the Activity held by an ActivityModule through Dagger's Factory interface. get() asks
 * the module on every call and rejects a null result, while the static proxy calls the module
 * directly.
 */
package unnamed;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ActivityContextFactory implements Factory<Context> {
  private final ActivityModule module;

  public ActivityContextFactory(ActivityModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public Context get() {
    // Throws NullPointerException with this message if the module returns null, so get() never
    // hands out null.
    return Preconditions.checkNotNull(
        module.provideActivityContext(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<Context> create(ActivityModule module) {
    return new ActivityContextFactory(module);
  }

  /** Proxies {@link ActivityModule#provideActivityContext()}. */
  public static Context proxyProvideActivityContext(ActivityModule instance) {
    return instance.provideActivityContext();
  }
}
