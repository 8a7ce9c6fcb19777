package unnamed;

import android.app.Application;

import com.facebook.FacebookSdk;

/**
 * Starts the libraries that need the application before any screen uses them: the Facebook SDK,
 * whose login and logout the sign-in and settings screens call.
 */
public final class LibraryInitializer {

    private LibraryInitializer() {
    }

    public static void initialize(Application application) {
        FacebookSdk.sdkInitialize(application.getApplicationContext());
    }
}
