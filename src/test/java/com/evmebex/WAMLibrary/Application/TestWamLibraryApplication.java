package com.EvmeBex.WAMLibrary.Application;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Robolectric starts this in place of the manifest's WamLibraryApplication ("Test" + its name).
 * All tests share one class loader, so Parse still holds the set-up (and the Facebook
 * authentication callback) of the previous test's Application; Parse's own teardown clears it
 * before the real onCreate runs again. The old offline queue is dropped unstopped: it never
 * started listening under Robolectric, and stopping it fails.
 */
public class TestWamLibraryApplication extends WamLibraryApplication {

    @Override
    public void onCreate() {
        try {
            Field queue = Class.forName("com.parse.Parse").getDeclaredField("eventuallyQueue");
            queue.setAccessible(true);
            queue.set(null, null);
            Method destroy = Class.forName("com.parse.Parse").getDeclaredMethod("destroy");
            destroy.setAccessible(true);
            destroy.invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        super.onCreate();
    }
}
