/*
 * Hosts the AR help dialog and the sensor calibration dialog in a minimal support FragmentActivity
 * and checks how each behaves. The AR test pages its ViewPager, reads which scroll dot is selected
 * from the centre pixel of each dot's bitmap, and checks what the dialog reports to its host
 * through the stop listener when closed. The calibration test checks that back cannot dismiss it
 * but its button removes the fragment. Every show, page change and click is followed by idling the
 * main looper, because fragment transactions and page callbacks are posted there and would not yet
 * have run.
 */
package com.EvmeBex.WAMLibrary.ui.feature.help;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.EvmeBex.WorldAroundMe.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The AR view's help dialogs, shown here from a plain support FragmentActivity host.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HelpDialogsTest {


    /**
     * Implementing the listener interface lets the dialog report to its activity; the host only
     * keeps the last action string it receives.
     */
    public static class Host extends FragmentActivity implements HelpArDialogFragment.OnHelpDialogStopListener {
        String pagesReached;

        @Override
        public void onHelpDialogStop(String action) {
            pagesReached = action;
        }
    }

    /**
     * Opaque white in ARGB; a dot whose centre pixel is exactly this counts as selected, and any
     * other colour counts as unselected.
     */
    private static final int FILLED = 0xFFFFFFFF;

    /**
     * Reads the pixel at the centre of the dot's bitmap. The casts require the ImageView to hold a
     * BitmapDrawable; any other drawable type would throw ClassCastException.
     */
    private static int dotColour(View dialogView, int dotId) {
        Bitmap dot = ((BitmapDrawable) ((ImageView) dialogView.findViewById(dotId)).getDrawable()).getBitmap();
        return dot.getPixel(dot.getWidth() / 2, dot.getHeight() / 2);
    }

    @Test
    public void arHelpShowsThreePagesWithDotsAndTellsTheHostTheFurthestPage() {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        HelpArDialogFragment dialog = HelpArDialogFragment.newInstance(true);
        dialog.show(host.getSupportFragmentManager(), "helpARDialogFragment");
        // show() only commits the fragment transaction; running the looper executes it so that
        // getView() below returns the inflated layout instead of null.
        shadowOf(Looper.getMainLooper()).idle();

        View view = dialog.getView();
        ViewPager pager = (ViewPager) view.findViewById(R.id.helpARViewPager);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(host.getString(R.string.helpARPage2), ((TextView) pager.getChildAt(0).findViewById(R.id.helpARBottomText)).getText().toString());
        assertEquals(FILLED, dotColour(view, R.id.helpARScrollDot1));

        // Jumps from the first page straight to the third and then back to the second, so a skip
        // and a backward move are both covered; after each move only the current page's dot should
        // be filled.
        pager.setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(FILLED, dotColour(view, R.id.helpARScrollDot3));
        assertTrue(dotColour(view, R.id.helpARScrollDot1) != FILLED);
        pager.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(FILLED, dotColour(view, R.id.helpARScrollDot2));

        view.findViewById(R.id.helpARCloseButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The value reported is the furthest page, not the last one shown: the pager reached index
        // 2 and was then moved back to index 1, yet the host receives "3".
        assertEquals("3", host.pagesReached);
    }

    @Test
    public void sensorCalibrationIsNotCancelableAndGotItDismissesIt() {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        SensorCalibrationDialog dialog = new SensorCalibrationDialog();
        dialog.show(host.getSupportFragmentManager(), "sensorCalibrationDialogFragment");
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(dialog.isCancelable());
        // Because the dialog is not cancelable, back leaves it showing even after the looper has
        // run.
        dialog.getDialog().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dialog.getDialog().isShowing());

        // After the button's dismissal runs on the looper, the fragment manager no longer finds
        // the fragment by the tag it was shown with.
        dialog.getView().findViewById(R.id.dialogCallibrationButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(host.getSupportFragmentManager().findFragmentByTag("sensorCalibrationDialogFragment"));
    }
}
