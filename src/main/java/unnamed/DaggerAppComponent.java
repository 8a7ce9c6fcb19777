package unnamed;

import com.EvmeBex.WAMLibrary.WorldAroundMeApp;

/**
 * This component holds no state, and inject uses neither the builder nor any module.
 */
public final class DaggerAppComponent implements AppComponent {

  private DaggerAppComponent(Builder builder) {
    assert builder != null;
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * Equivalent to builder().build(). This works because no module has to be set.
   */
  public static AppComponent create() {
    return builder().build();
  }

  @Override
  public void inject(WorldAroundMeApp worldAroundMeApp) {
    ka.a().a(worldAroundMeApp);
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
      kb.a(appModule);
      return this;
    }
  }
}
