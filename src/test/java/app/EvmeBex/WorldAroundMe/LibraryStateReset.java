package app.EvmeBex.WorldAroundMe;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Robolectric keeps a library's static state from one test to the next in the same sandbox, while
 * each test starts a new Application. Parse and its Facebook utilities refuse to be initialised a
 * second time, so before each Application is created their state is reset, as a new process has it.
 * The app's Volley holder goes too: Robolectric drops the messages a test left in the main looper,
 * and a Volley ImageLoader whose batch message was dropped never delivers again. ButterKnife's click
 * debouncer is set going again too: a dropped message would leave it refusing every later click.
 */
public class LibraryStateReset implements TestEnvironmentLifecyclePlugin {

    @Override
    public void onSetupApplicationState() {
        try {
            Field eventuallyQueue = Class.forName("com.parse.Parse").getDeclaredField("eventuallyQueue");
            eventuallyQueue.setAccessible(true);
            eventuallyQueue.set(null, null);
            Class<?> corePlugins = Class.forName("com.parse.ParseCorePlugins");
            Method getInstance = corePlugins.getDeclaredMethod("getInstance");
            Method reset = corePlugins.getDeclaredMethod("reset");
            getInstance.setAccessible(true);
            reset.setAccessible(true);
            reset.invoke(getInstance.invoke(null));
            Method resetPlugins = Class.forName("com.parse.ParsePlugins").getDeclaredMethod("reset");
            resetPlugins.setAccessible(true);
            resetPlugins.invoke(null);
            Field facebookInitialized = Class.forName("com.parse.ParseFacebookUtils").getDeclaredField("isInitialized");
            facebookInitialized.setAccessible(true);
            facebookInitialized.setBoolean(null, false);
            Field volley = Class.forName("unnamed.VolleySingleton").getDeclaredField("instance");
            volley.setAccessible(true);
            volley.set(null, null);
            Field clicksEnabled = Class.forName("butterknife.internal.DebouncingOnClickListener").getDeclaredField("enabled");
            clicksEnabled.setAccessible(true);
            clicksEnabled.setBoolean(null, true);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
