/*
 * Adapts AppModule's Application context binding to Dagger's Factory interface. get() asks the
 * module on every call and throws NullPointerException on a null result, while the static proxy
 * skips that check.
 */
package unnamed;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ApplicationContextFactory implements Factory<Context> {
  private final AppModule module;

  public ApplicationContextFactory(AppModule module) {
    // Java asserts only run when assertions are enabled; otherwise a null module fails later,
    // inside get().
    assert module != null;
    this.module = module;
  }

  @Override
  public Context get() {
    return Preconditions.checkNotNull(
        module.provideApplicationContext(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<Context> create(AppModule module) {
    return new ApplicationContextFactory(module);
  }

  /** Proxies {@link AppModule#provideApplicationContext()}. */
  public static Context proxyProvideApplicationContext(AppModule instance) {
    return instance.provideApplicationContext();
  }
}
