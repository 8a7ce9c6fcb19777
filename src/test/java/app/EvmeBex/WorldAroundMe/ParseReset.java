package app.EvmeBex.WorldAroundMe;

import org.junit.rules.ExternalResource;

import java.lang.reflect.Method;

/**
 * Parse keeps its set-up in static fields, which outlive the Application of one Robolectric test,
 * and a second set-up then fails. After each test this drops them, as Parse's own destroy() does,
 * so that the next test's Application sets Parse up anew. Use it as a @Rule in tests that start the
 * Application.
 */
public class ParseReset extends ExternalResource {

    @Override
    protected void after() {
        try {
            Class<?> corePlugins = Class.forName("com.parse.ParseCorePlugins");
            Method getInstance = corePlugins.getDeclaredMethod("getInstance");
            Method resetCore = corePlugins.getDeclaredMethod("reset");
            Method resetPlugins = Class.forName("com.parse.ParsePlugins").getDeclaredMethod("reset");
            getInstance.setAccessible(true);
            resetCore.setAccessible(true);
            resetPlugins.setAccessible(true);
            resetCore.invoke(getInstance.invoke(null));
            resetPlugins.invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
