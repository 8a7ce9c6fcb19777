package unnamed;

import com.EvmeBex.WAMLibrary.WorldAroundMeApp;

/**
 * Declares a single injection target, the application class.
 */
@mf
@ji(a = AppModule.class)
public interface AppComponent {

    void inject(WorldAroundMeApp worldAroundMeApp);

}
