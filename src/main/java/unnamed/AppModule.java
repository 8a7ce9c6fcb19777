/*
 * Provides the Application as a singleton Context qualified with @ScreenScope, which
 * ActivityModule's preference and repository bindings request.
 */
package unnamed;

import android.app.Application;
import android.content.Context;

import javax.inject.Singleton;

import dagger.Module;
import dagger.Provides;

@Module
public class AppModule {

    private Application application;

    public AppModule(Application application) {
        this.application = application;
    }

    @ScreenScope
    @Provides
    @Singleton
    Context provideApplicationContext(){
        return application;
    }
}
