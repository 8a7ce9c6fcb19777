/*
 * Checks that starting the real Application wires the app component and registers PlaceObject as
 * what Parse creates for class "Place". It also checks that Parse's REST commands point at the
 * parse_server_url string resource and that ErrorHandler is the default uncaught exception
 * handler.
 */
package com.EvmeBex.WAMLibrary.Application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;


import com.EvmeBex.WAMLibrary.PlaceObject;
import com.parse.ParseObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.net.URL;

@RunWith(RobolectricTestRunner.class)
public class WamLibraryApplicationTest {


    @Test
    public void onCreateSetsUpParseAndTheAppComponent() throws Exception {
        WamLibraryApplication app = (WamLibraryApplication) RuntimeEnvironment.getApplication();

        assertNotNull(WamLibraryApplication.getComponent(app));
        assertTrue(ParseObject.create("Place") instanceof PlaceObject);
        // Parse's private static server field is read by reflection so it can be compared, as a
        // URL, with the resource.
        Field server = Class.forName("com.parse.ParseRESTCommand").getDeclaredField("server");
        server.setAccessible(true);
        assertEquals(new URL(app.getString(app.getResources().getIdentifier("parse_server_url", "string", app.getPackageName()))),
                server.get(null));
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof ErrorHandler);
    }
}
