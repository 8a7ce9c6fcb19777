/*
 * Dagger-generated AppComponent that holds no module state, so injecting the application is a
 * no-op and create() builds it directly.
 */
package unnamed;

import com.EvmeBex.WAMLibrary.Application.WamLibraryApplication;

import dagger.internal.MembersInjectors;
import dagger.internal.Preconditions;

public final class DaggerAppComponent implements AppComponent {

  private DaggerAppComponent(Builder builder) {
    assert builder != null;
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * Works because the Builder needs no modules; it is the same as builder().build().
   */
  public static AppComponent create() {
    return builder().build();
  }

  @Override
  public void inject(WamLibraryApplication worldAroundMeApp) {
    // The noOp injector sets no fields, so the application is left exactly as passed.
    MembersInjectors.<WamLibraryApplication>noOp().injectMembers(worldAroundMeApp);
  }

  public static final class Builder {
    private Builder() {}

    public AppComponent build() {
      return new DaggerAppComponent(this);
    }

    /**
     * @deprecated The module instance is not used by this component; it is only checked for null.
     */
    @Deprecated
    public Builder appModule(AppModule appModule) {
      Preconditions.checkNotNull(appModule);
      return this;
    }
  }
}
