/*
 * Runs the camera AR screen on results built by HomeSearch. setUp registers a back camera before
 * each test, open builds PlacesARActivity through a controller kept in a field, and tearDown
 * pauses, stops and destroys it before calling HomeSearch.clear. The main test fakes compass
 * readings with pointCamera to show and hide billboards on ARView and RadarView, which hold equal
 * billboard lists. It then drives the seek bar, a tap, the help button and sensor accuracy
 * changes. The other tests cover the second page of results and what happens when the camera
 * permission is denied.
 */
package com.EvmeBex.WAMLibrary.ui.feature.explore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import app.EvmeBex.WorldAroundMe.R;

import com.EvmeBex.WAMLibrary.ui.feature.placedetails.PlaceDetailsActivity;
import com.EvmeBex.WAMLibrary.ui.view.CameraPreview;
import com.EvmeBex.WAMLibrary.ui.widget.ARView;
import com.EvmeBex.WAMLibrary.ui.widget.RadarView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import unnamed.CameraHolder;
import unnamed.MapItem;
import unnamed.Place;

/** The results in the camera AR view, opened as the home screen opens it after a search near Brignole. */
@RunWith(RobolectricTestRunner.class)
public class PlacesARActivityTest {

    /**
     * Set by open and used by tearDown, so every test must call open or tearDown fails on a null
     * controller.
     */
    private ActivityController<PlacesARActivity> controller;

    @Before
    public void setUp() {
        // Camera id 0 faces back with a sensor orientation of 90, which matches the display
        // orientation of 90 checked once the preview runs.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        ShadowCamera.addCameraInfo(0, back);
    }

    @After
    public void tearDown() {
        // Pausing releases the camera that CameraHolder keeps for the process.
        controller.pause().stop().destroy();
        HomeSearch.clear();
    }

    /**
     * setup moves the activity through create, start and resume, so it is live when this returns.
     */
    PlacesARActivity open(Intent results) {
        controller = Robolectric.buildActivity(PlacesARActivity.class, results);
        return controller.setup().get();
    }

    static SensorManager sensors() {
        return (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
    }

    /** The device held upright, its camera towards the given compass direction, long enough for the filters. */
    static void pointCamera(int azimuth) throws InterruptedException {
        // The accelerometer reads 9.81 on y, with gravity along the upright screen. The field has
        // a horizontal part of 23 and a downward part of 40, so y gets -40 and the azimuth splits
        // the horizontal part between x and z. For 0 the vector is (0, -40, -23), with north along
        // -z, where the camera looks. For 90 it is (-23, -40, 0), with north to the device's left,
        // so the camera faces east.
        double a = Math.toRadians(azimuth);
        float north = 23f, down = 40f;
        float[] magnetic = {(float) (-north * Math.sin(a)), -down, (float) (-north * Math.cos(a))};
        // Sends 40 pairs of readings, each followed by 2 ms of real time and 2 ms of Robolectric's
        // SystemClock, so smoothing timed by either clock settles on the new heading.
        for (int i = 0; i < 40; i++) {
            shadowOf(sensors()).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(sensors().getDefaultSensor(Sensor.TYPE_ACCELEROMETER)).setValues(new float[] {0, 9.81f, 0}).build());
            shadowOf(sensors()).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(sensors().getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD)).setValues(magnetic).build());
            Thread.sleep(2);
            SystemClock.sleep(2);
        }
    }

    static String name(MapItem billboard) {
        // Every billboard carries its Place as its tag, and any other tag would fail this cast.
        return ((Place) billboard.getTag()).getName();
    }

    @Test
    public void billboardsOnTheCameraFollowTheCompassFilterByDistanceAndOpenDetails() throws Exception {
        Intent results = HomeSearch.searchOnTheHomeScreen("camera", "Genova");
        // Granted before open so the preview can start at once. Without it the screen asks for the
        // permission, as the last test shows.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        PlacesARActivity activity = open(results);

        // The camera's picture fills the back of the screen, upright.
        FrameLayout cameraFrame = activity.findViewById(R.id.camera_preview);
        CameraPreview preview = (CameraPreview) cameraFrame.getChildAt(0);
        // Robolectric's fake surface holder never creates a surface by itself, so each registered
        // callback is told by hand that the surface exists, and that is when the preview starts.
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(preview.getHolder());
        }
        assertTrue(shadowOf(CameraHolder.getCamera()).isPreviewing());
        assertEquals(90, shadowOf(CameraHolder.getCamera()).getDisplayOrientation());

        ARView arView = activity.findViewById(R.id.arview);
        RadarView radar = activity.findViewById(R.id.radarview);
        assertEquals(20, arView.getBillboards().size());
        assertEquals(arView.getBillboards(), radar.getBillboards());
        MapItem gym = arView.getBillboards().get(10);
        assertEquals("Palestra Foce", name(gym));
        // A billboard's X holds the place's distance in metres. The 678 here comes back as
        // place_distance below, and the seek bar check compares X against 500 m.
        assertEquals(678f, gym.getX(), 0);
        assertEquals(80, gym.getBitmap().getHeight());
        // The distance text shows how many places are in range, here all 20.
        assertEquals("20", ((TextView) activity.findViewById(R.id.distance_text)).getText().toString());

        // Towards the south-south-west no place of the nearest ten is in view: the radar help
        // shows. The next ten hold the gym, nearly straight ahead.
        pointCamera(190);
        for (MapItem billboard : arView.getBillboards()) assertFalse(name(billboard), billboard.isVisible());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ar_radar_contextual_help_relative_layout).getVisibility());
        // Showing more swaps the group in view: the gym at index 10 can now appear, and place 9
        // can no longer.
        activity.findViewById(R.id.imageview_showmoreplaces_ar).performClick();
        assertTrue(gym.isVisible());
        assertFalse(arView.getBillboards().get(9).isVisible());

        // A down and an up 5 px above the bottom edge, halfway across, open the gym's details.
        arView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, arView.getWidth() / 2f, arView.getHeight() - 5, 0));
        arView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, arView.getWidth() / 2f, arView.getHeight() - 5, 0));
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlaceDetailsActivity.class.getName(), details.getComponent().getClassName());
        Bundle bundle = details.getBundleExtra("bundle");
        assertEquals("Palestra Foce", bundle.getString("place_name"));
        assertEquals(((Place) gym.getTag()).getPlaceId(), bundle.getString("reference"));
        assertEquals(678, bundle.getInt("place_distance"));
        assertEquals(1, bundle.getInt("from_screen"));

        // Dragged to 500 m, the seek bar leaves the 9 nearer places on the radar and, from the
        // next compass reading, on the camera view.
        SeekBar seekBar = activity.findViewById(R.id.seekBar);
        // The second-page test shows that the maximum follows the rounded X of the last billboard.
        assertEquals(1216, seekBar.getMax());
        // The listener is called directly with fromUser true, as a drag would call it. Every radar
        // billboard beyond 500 m becomes selected, and those within 500 m stay unselected.
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 500, true);
        assertEquals("9", ((TextView) activity.findViewById(R.id.distance_text)).getText().toString());
        for (MapItem billboard : radar.getBillboards()) assertEquals(billboard.getX() > 500, billboard.isSelected());
        // The gym at 678 m is past 500, so it stays hidden even with the camera turned back
        // towards it and fresh readings sent.
        pointCamera(195);
        assertFalse(gym.isVisible());

        // The first idle drains pending work before the click. The second runs the fragment
        // transaction posted to the looper, so the tag lookup can find the help dialog.
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.helpARButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("helpARDialogFragment"));

        // The compass reports itself unreliable: the calibration dialog; reliable again: it goes.
        Sensor compass = sensors().getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        // Low and then high accuracy for the compass sensor go to every listener the sensor
        // manager holds. Each change is followed by an idle so the calibration dialog fragment is
        // added or removed.
        for (SensorEventListener listener : shadowOf(sensors()).getListeners()) {
            listener.onAccuracyChanged(compass, SensorManager.SENSOR_STATUS_ACCURACY_LOW);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("sensorCalibrationDialogFragment"));
        for (SensorEventListener listener : shadowOf(sensors()).getListeners()) {
            listener.onAccuracyChanged(compass, SensorManager.SENSOR_STATUS_ACCURACY_HIGH);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("sensorCalibrationDialogFragment"));
    }

    @Test
    public void theSecondPageIsAddedWhenFortyPlacesAreWanted() throws Exception {
        // Committed before the search, so the screen wants 40 results.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("prefNumberOfResults", "40").commit();
        Intent results = HomeSearch.searchOnTheHomeScreen("camera", "Genova");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        PlacesARActivity activity = open(results);
        ARView arView = activity.findViewById(R.id.arview);
        // 20 places from the first page plus 8 from the next make 28. The radar, the count text
        // and the seek bar maximum all follow the longer list.
        HomeSearch.waitFor(() -> arView.getBillboards().size() == 28);
        assertEquals("Aeroporto di Genova Cristoforo Colombo", name(arView.getBillboards().get(27)));
        assertEquals(28, ((RadarView) activity.findViewById(R.id.radarview)).getBillboards().size());
        assertEquals("28", ((TextView) activity.findViewById(R.id.distance_text)).getText().toString());
        assertEquals(Math.round(arView.getBillboards().get(27).getX()), ((SeekBar) activity.findViewById(R.id.seekBar)).getMax());
    }

    @Test
    public void cameraDeniedOffersTheAppSettings() throws Exception {
        // No camera permission is granted here. The activity asks with request code 202, and
        // Robolectric records the system permission screen as a started activity.
        PlacesARActivity activity = open(HomeSearch.searchOnTheHomeScreen("camera", "Genova"));
        assertEquals(202, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(activity).getNextStartedActivity().getAction());
        // The denial is delivered by hand, as the system would deliver it after a refusal.
        activity.onRequestPermissionsResult(202, new String[] {Manifest.permission.CAMERA},
                new int[] {PackageManager.PERMISSION_DENIED});
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Settings", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        // The positive button leads to the app's own page in system settings, addressed by its
        // package URI.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:app.EvmeBex.WorldAroundMe", settings.getDataString());
        // With the camera refused, no preview view is added to the frame.
        assertEquals(0, ((FrameLayout) activity.findViewById(R.id.camera_preview)).getChildCount());
    }
}
