/*
 * Dagger singleton component over AppModule whose only entry point injects the application object.
 */
package unnamed;

import com.EvmeBex.WAMLibrary.Application.WamLibraryApplication;

import javax.inject.Singleton;

import dagger.Component;

@Singleton
@Component(modules = AppModule.class)
public interface AppComponent {

    void inject(WamLibraryApplication worldAroundMeApp);

}
