/*
 * Checks that the help screen, opened by an explicit intent, shows its custom action-bar title and
 * the compass help text, has the calibration frame animation running once the activity is set up,
 * and finishes when the up item is selected.
 */
package com.EvmeBex.WAMLibrary.ui.feature.help;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import app.EvmeBex.WorldAroundMe.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class HelpActivityTest {


    @Test
    public void opensWithItsTextsAndTheRunningCalibrationAnimationAndUpFinishesIt() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HelpActivity.class);
        // setup() drives the activity through create, start, resume and visible, so whatever those
        // callbacks start, such as the calibration animation, is already running when the
        // assertions read it.
        ActivityController<HelpActivity> controller = Robolectric.buildActivity(HelpActivity.class, intent).setup();
        HelpActivity activity = controller.get();

        TextView title = (TextView) activity.getSupportActionBar().getCustomView().findViewById(R.id.actionbar_title);
        assertEquals("Help", title.getText().toString());
        AnimationDrawable calibration = (AnimationDrawable) ((ImageView) activity.findViewById(R.id.helpItemImage5)).getDrawable();
        assertTrue(calibration.isRunning());
        // innerText gathers the text of the whole decor view hierarchy, so this passes wherever in
        // the layout the compass string is placed.
        assertTrue(shadowOf(activity.getWindow().getDecorView()).innerText().contains(activity.getString(R.string.helpCompass)));

        // A RoboMenuItem carrying android.R.id.home stands for a press on the action bar's up
        // arrow.
        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(activity.isFinishing());
    }
}
