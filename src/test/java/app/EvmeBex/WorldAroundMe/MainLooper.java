package app.EvmeBex.WorldAroundMe;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * For tests whose work goes through background threads (network, AsyncTask) and back: runs the main
 * looper, moving its clock on with real time so that delayed posts run too, until done holds (at
 * most 20 seconds).
 */
public final class MainLooper {

    public static void runUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        assertTrue("timed out", done.getAsBoolean());
    }
}
