/*
 * Loads a photo from a web URL into a RemoteImageView attached to a Robolectric activity, waits
 * until the view shows a BitmapDrawable, and checks the bitmap's size.
 */
package com.velrora.cloud.plugin.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class RemoteImageViewTest {

    @Test
    public void showsTheImageAtItsUrlAfterTheFade() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RemoteImageView view = new RemoteImageView(activity);
        activity.setContentView(view);

        view.setRemoteSource("https://maps.googleapis.com/maps/api/place/photo?maxwidth=40"
                + "&photoreference=CmRaIs9T4CU6UKLG54_SpAazm1Zoeet0DlMcQhSKsczNnp33");
        // Polls at most 100 times: each pass sleeps 50 ms of real time so work on other threads
        // can progress, then moves the main looper's clock 50 ms so posted and delayed work runs;
        // it stops early once a BitmapDrawable is shown.
        for (int i = 0; i < 100 && !(view.getDrawable() instanceof BitmapDrawable); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
        }

        assertNotNull(view.getDrawable());
        // If the loop ran out with some other drawable shown, this cast throws.
        Bitmap shown = ((BitmapDrawable) view.getDrawable()).getBitmap();
        // The URL asks for maxwidth=40, so the width must be exactly 40 px.
        assertEquals(40, shown.getWidth());
        assertEquals(27, shown.getHeight());
    }
}
