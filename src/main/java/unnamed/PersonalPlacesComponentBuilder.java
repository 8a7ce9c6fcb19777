/*
 * builder() collects the AppComponent, build() checks that it was given, and inject() then wires
 * the screen. The AppComponent is only checked, never stored or read by the component, so inject
 * creates its objects directly.
 */
package unnamed;

import com.EvmeBex.WAMLibrary.ui.feature.personalplaces.AddPersonalPlaceActivity;
import com.EvmeBex.WAMLibrary.ui.feature.personalplaces.AddPersonalPlaceActivity_MembersInjector;
import com.EvmeBex.WAMLibrary.ui.feature.personalplaces.AddPersonalPlacePresenter;

import dagger.internal.Preconditions;

/**
 * The generated form of PersonalPlacesComponent. build() throws IllegalStateException while the
 * AppComponent is unset. Each inject makes a new presenter and session.
 */
public final class PersonalPlacesComponentBuilder implements PersonalPlacesComponent {

  private PersonalPlacesComponentBuilder(Builder builder) {
    assert builder != null;
  }

  public static Builder builder() {
    return new Builder();
  }

  @Override
  public void inject(AddPersonalPlaceActivity addPersonalPlaceActivity) {
    // One session object goes to both the presenter and the activity, so they share the same
    // instance within one injection.
    AuthHelper session = new AuthHelper();
    AddPersonalPlaceActivity_MembersInjector.injectPresenter(
        addPersonalPlaceActivity, new AddPersonalPlacePresenter<>(session));
    AddPersonalPlaceActivity_MembersInjector.injectSession(addPersonalPlaceActivity, session);
  }

  public static final class Builder {
    private AppComponent appComponent;

    private Builder() {}

    public PersonalPlacesComponent build() {
      if (appComponent == null) {
        throw new IllegalStateException(AppComponent.class.getCanonicalName() + " must be set");
      }
      return new PersonalPlacesComponentBuilder(this);
    }

    public Builder appComponent(AppComponent appComponent) {
      // Throws NullPointerException on null, so build's check fails only when this setter was
      // never called.
      this.appComponent = Preconditions.checkNotNull(appComponent);
      return this;
    }
  }
}
