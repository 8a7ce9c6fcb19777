/*
 * Base AR screen that connects sensor, location and place-paging callbacks to on-screen widgets. A
 * radar click toggles a distance seek bar, whose scale labels are created lazily, laid out after
 * measurement and rebuilt after configuration changes. Dragging the bar marks camera and radar
 * billboards by index and shows how many remain unselected. Pitch and bearing updates switch
 * between an up pointer, hidden billboards and contextual help. Location updates run between
 * onResume and onPause, store the fix and, after the first fix, reset the places offset through
 * the PlacesCallback, which must be set before any scale refresh or later location update.
 */
package com.EvmeBex.WAMLibrary.ui.base;

import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import app.EvmeBex.WorldAroundMe.R;

import butterknife.BindView;
import butterknife.OnClick;

import com.EvmeBex.WAMLibrary.ui.feature.help.HelpArDialogFragment;
import com.EvmeBex.WAMLibrary.ui.feature.help.SensorCalibrationDialog;
import com.EvmeBex.WAMLibrary.ui.widget.ARView;

import io.nlopez.smartlocation.OnLocationUpdatedListener;
import io.nlopez.smartlocation.SmartLocation;
import io.nlopez.smartlocation.location.config.LocationAccuracy;
import io.nlopez.smartlocation.location.config.LocationParams;

import unnamed.DistanceFormatter;
import unnamed.LastLocation;
import unnamed.Log;
import unnamed.MapItem;
import unnamed.RtlUtils;

public abstract class AppBaseARViewActivity extends BaseARViewActivity
		implements HelpArDialogFragment.OnHelpDialogStopListener, ARView.Listener, OnLocationUpdatedListener {

	/**
	 * Upper bound on how many billboards the seek bar considers and on the place count shown in
	 * the distance text.
	 */
	private static final int MAX_VISIBLE_PLACES = 40;
	/**
	 * Location update interval and minimum distance passed to the location request.
	 */
	private static final int LOCATION_INTERVAL_MS = 15000;
	private static final int LOCATION_MIN_DISTANCE = 15;
	/**
	 * Cleared by the first location fix, so only later fixes reset the places offset.
	 */
	private boolean firstLocationUpdate = true;
	private LayoutInflater layoutInflater;
	@BindView(R.id.arUpPointer) ImageView upPointer;
	@BindView(R.id.arUpPointerLayout) LinearLayout upPointerLayout;
	@BindView(R.id.arPointUpText) TextView upPointerTextView;
	@BindView(R.id.seek_distance) RelativeLayout mRelativeLayoutSeekBar;
	@BindView(R.id.seekBar) protected SeekBar mSeekBar;
	@BindView(R.id.distance_text) TextView mTextViewSeekBar;
	@BindView(R.id.ar_seekbar_scale_distances_relative_layout) RelativeLayout mSeekBarScaleDistancesFrameRelativeLayout;
	@BindView(R.id.seekbar_scale_frame_linear_layout) LinearLayout mSeekBarScaleLinearLayout;
	@BindView(R.id.ar_radar_contextual_help_relative_layout) RelativeLayout mRadarContextualHelpLayout;
	@BindView(R.id.linearlayout_showmorepreviousplaces_ar) LinearLayout mLinearLayoutShowMorePreviousPlaces;
	@BindView(R.id.imageview_showmoreplaces_ar) ImageView mImageViewShowMorePlaces;
	@BindView(R.id.imageview_showpreviousplaces_ar) ImageView mImageViewShowPreviousPlaces;
	/**
	 * The four scale labels are created together and cleared together; scaleLabelStart being null
	 * is the sign that all four need creating.
	 */
	TextView scaleLabelStart;
	TextView scaleLabelOneThird;
	TextView scaleLabelTwoThirds;
	TextView scaleLabelEnd;
	private Bitmap arrowMorePlacesActive;
	private Bitmap arrowMorePlacesInactive;
	/**
	 * True while pitch is above the threshold; it lets the show and hide helpers act once per
	 * change instead of on every sensor sample.
	 */
	private boolean tilted;
	private SensorCalibrationDialog calibrationDialog;
	private String distanceUnit;

	private PlacesCallback placesCallback;
	/**
	 * Also used as the scale's end distance; the 1/3 and 2/3 labels use integer division of this
	 * value.
	 */
	private int seekBarMax = 0;
	/**
	 * Tracks whether the calibration dialog is up, so low-accuracy reports don't show it twice and
	 * high-accuracy reports dismiss it only once.
	 */
	private boolean calibrationDialogShown = false;
	private HelpArDialogFragment helpDialog;


	public void setPlacesCallback(PlacesCallback placesCallback){
		this.placesCallback = placesCallback;
	}

	public void setMaxDistance(int maxDistance) {
		// mSeekBar stays null until views are bound, so the value is kept here and the scale
		// labels read it even when the bar can't be updated yet.
		seekBarMax = maxDistance;
		if (mSeekBar != null) {
			mSeekBar.setMax(seekBarMax);
			mSeekBar.setProgress(seekBarMax);
		}
		// Needs placesCallback to be set already, because the distance text asks it for the place
		// count.
		refreshScale();
	}

	@Override
	protected void onCreate(@Nullable Bundle bundle) {
		super.onCreate(bundle);
		layoutInflater = LayoutInflater.from(this);
		arrowMorePlacesActive = BitmapFactory.decodeResource(getResources(), R.drawable.ic_ar_arrow_more_places_active);
		arrowMorePlacesInactive = BitmapFactory.decodeResource(getResources(), R.drawable.ic_ar_arrow_more_places_inactive);

		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		// The chosen unit is read once per creation, so a change in preferences shows up only when
		// the activity is created again.
		distanceUnit = sharedPrefs.getString("prefDistanceUnit", getString(R.string.kilometres));
	}

	@Override
	protected void onResume() {
		super.onResume();

		startLocationUpdates();
	}

	@Override
	protected void onPause() {
		// Updates stop before the superclass pauses, the reverse of the order in onResume.
		stopLocationUpdates();

		super.onPause();

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		refreshHelpDialog();
		// Widths change with orientation, so the labels are rebuilt on the next layout pass
		// instead of right away.
		rebuildScaleOnLayout();
	}

	/**
	 * Called when user clicks Radar
	 */
	@OnClick(R.id.radarview) void onRadarClick() {
		if(mRelativeLayoutSeekBar.getVisibility() == View.VISIBLE){
			mRelativeLayoutSeekBar.setVisibility(View.INVISIBLE);
			// Hiding the bar resets the scale labels and the distance text to the full place
			// count, even after a drag changed the count.
			refreshScale();
		} else {
			mRelativeLayoutSeekBar.setVisibility(View.VISIBLE);
		}
		trackEvent("ar click", "radar", "seekbar toggle");
	}

	@OnClick(R.id.imageview_showmoreplaces_ar)
	void onShowMorePlacesClick(){
		Log.info("onShowMorePlacesClick");
		// The tag is the Boolean stored by updatePlacesArrows, so that method must run before a
		// click; an inactive arrow ignores clicks.
		if((boolean)mImageViewShowMorePlaces.getTag()){
			arView.showMorePlaces();
		}
	}

	@OnClick(R.id.imageview_showpreviousplaces_ar)
	void onShowPreviousPlacesClick(){
		Log.info("onShowPreviousPlacesClick");
		if((boolean)mImageViewShowPreviousPlaces.getTag()){
			arView.showPreviousPlaces();
		}
	}

	@Override
	public void onPreviousPlacesChanged(boolean previousPlacesAvailable) {

	}

	@Override
	public void onMorePlacesChanged(boolean morePlacesAvailable) {

	}

	@Override
	public void updatePlacesArrows(boolean morePlacesAvailable, boolean previousPlacesAvailable){
		// The arrow row shows when either direction has places and hides only when neither does;
		// the tag on each arrow records whether its click should do anything.
		if(morePlacesAvailable || previousPlacesAvailable) {
			if(mLinearLayoutShowMorePreviousPlaces.getVisibility() == View.INVISIBLE){
				mLinearLayoutShowMorePreviousPlaces.setVisibility(View.VISIBLE);
			}
			if(morePlacesAvailable) {
				mImageViewShowMorePlaces.setImageBitmap(arrowMorePlacesActive);
			} else {
				mImageViewShowMorePlaces.setImageBitmap(arrowMorePlacesInactive);
			}
			mImageViewShowMorePlaces.setTag(morePlacesAvailable);

			if(previousPlacesAvailable) {
				mImageViewShowPreviousPlaces.setImageBitmap(arrowMorePlacesActive);
				mImageViewShowPreviousPlaces.setRotation(180);
			} else {
				mImageViewShowPreviousPlaces.setImageBitmap(arrowMorePlacesInactive);
				mImageViewShowPreviousPlaces.setRotation(180);
			}
			mImageViewShowPreviousPlaces.setTag(previousPlacesAvailable);
		} else {
			if(mLinearLayoutShowMorePreviousPlaces.getVisibility() == View.VISIBLE) {
				mLinearLayoutShowMorePreviousPlaces.setVisibility(View.INVISIBLE);
			}
		}
	}

	private void refreshScale(){
		// Labels are built on the first call and only moved and relabelled afterwards, so views
		// aren't added twice.
		if(scaleLabelStart == null){
			createScaleLabels();
		} else {
			positionScaleLabels();
		}

		updateDistanceText();
	}

	private void createScaleLabels(){
		//Start distance
		View viewStart = layoutInflater.inflate(R.layout.ar_seekbar_scale_distance_textview, mSeekBarScaleDistancesFrameRelativeLayout, false);
		scaleLabelStart = (TextView) viewStart.findViewById(R.id.ar_seekbar_scale_distance_textview);
		scaleLabelStart.setGravity(Gravity.CENTER);
		mSeekBarScaleDistancesFrameRelativeLayout.addView(viewStart);

		//Upper 1/3 distance
		View view1Third = layoutInflater.inflate(R.layout.ar_seekbar_scale_distance_textview, mSeekBarScaleDistancesFrameRelativeLayout, false);
		scaleLabelOneThird = (TextView) view1Third.findViewById(R.id.ar_seekbar_scale_distance_textview);
		scaleLabelOneThird.setGravity(Gravity.CENTER);
		mSeekBarScaleDistancesFrameRelativeLayout.addView(view1Third);

		//Upper 2/3 distance
		View view2Third = layoutInflater.inflate(R.layout.ar_seekbar_scale_distance_textview, mSeekBarScaleDistancesFrameRelativeLayout, false);
		scaleLabelTwoThirds = (TextView) view2Third.findViewById(R.id.ar_seekbar_scale_distance_textview);
		scaleLabelTwoThirds.setGravity(Gravity.CENTER);
		mSeekBarScaleDistancesFrameRelativeLayout.addView(view2Third);

		//End distance
		View viewEnd = layoutInflater.inflate(R.layout.ar_seekbar_scale_distance_textview, mSeekBarScaleDistancesFrameRelativeLayout, false);
		scaleLabelEnd = (TextView) viewEnd.findViewById(R.id.ar_seekbar_scale_distance_textview);
		scaleLabelEnd.setGravity(Gravity.CENTER);
		mSeekBarScaleDistancesFrameRelativeLayout.addView(viewEnd);

		positionScaleLabels();
	}

	// Places the labels at 0, 1/3, 2/3 and the full width of the scale, mirrored for RTL layouts
	private void positionScaleLabels(){
		// Posting defers the measuring until after layout, when the frame has a real width instead
		// of zero.
		mSeekBarScaleLinearLayout.post(new Runnable() {
			@Override
			public void run() {
				Rect bounds = new Rect();
				mSeekBarScaleLinearLayout.getDrawingRect(bounds);

				Log.debug("Width: " + bounds.width());
				Log.debug("Width: " + mSeekBarScaleLinearLayout.getWidth());

				float frameWidth = bounds.width();

				float sideMargin = getResources().getDimensionPixelSize(R.dimen.ar_seekbar_scale_margin_left_right);
				String labelStartText = formatDistance(0);
				// Each label is centred on its tick: tick x minus half the text width. With
				// sideMargin 16, frameWidth 300 and a 20 px wide text, the 1/3 label goes to 16 +
				// 100 - 10 = 106.
				float labelStartX = sideMargin - (scaleLabelStart.getPaint().measureText(labelStartText) / 2);

				String label1ThirdText = formatDistance(seekBarMax / 3);
				float label1ThirdX = sideMargin + (frameWidth / 3) - (scaleLabelOneThird.getPaint().measureText(label1ThirdText) / 2);

				String label2ThirdText = formatDistance(seekBarMax * 2 / 3);
				float label2ThirdX = sideMargin + (frameWidth * 2 / 3) - (scaleLabelTwoThirds.getPaint().measureText(label2ThirdText) / 2);

				String labelMaxText = formatDistance(seekBarMax);
				float labelMaxX = sideMargin + frameWidth - (scaleLabelStart.getPaint().measureText(labelMaxText) / 2);

				if(RtlUtils.isRtlView(mSeekBarScaleDistancesFrameRelativeLayout)){
					// Mirroring maps the left edge x of a label of width w to span - x - w. Using
					// the numbers above, span is 332 and the 1/3 label moves to 332 - 106 - 20 =
					// 206, so its centre goes from 116 to 216.
					float scaleSpan = 2 * sideMargin + frameWidth;
					labelStartX = scaleSpan - labelStartX - scaleLabelStart.getPaint().measureText(labelStartText);
					label1ThirdX = scaleSpan - label1ThirdX - scaleLabelOneThird.getPaint().measureText(label1ThirdText);
					label2ThirdX = scaleSpan - label2ThirdX - scaleLabelTwoThirds.getPaint().measureText(label2ThirdText);
					labelMaxX = scaleSpan - labelMaxX - scaleLabelStart.getPaint().measureText(labelMaxText);
				}

				scaleLabelStart.setX(labelStartX);
				scaleLabelStart.setText(labelStartText);

				scaleLabelOneThird.setX(label1ThirdX);
				scaleLabelOneThird.setText(label1ThirdText);

				scaleLabelTwoThirds.setX(label2ThirdX);
				scaleLabelTwoThirds.setText(label2ThirdText);

				scaleLabelEnd.setX(labelMaxX);
				scaleLabelEnd.setText(labelMaxText);
			}
		});
	}

	private void rebuildScaleOnLayout(){
		ViewTreeObserver vto = mSeekBarScaleLinearLayout.getViewTreeObserver();
		// The listener removes itself after one run, so the labels are rebuilt once per
		// configuration change and not on every later layout.
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			public void onGlobalLayout() {
				//Remove labels to allow them to be re-created
				mSeekBarScaleDistancesFrameRelativeLayout.removeAllViews();
				scaleLabelStart = null;
				scaleLabelOneThird = null;
				scaleLabelTwoThirds = null;
				scaleLabelEnd = null;

				refreshScale();

				mSeekBarScaleLinearLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
			}
		});
	}

	private void updateDistanceText(){
		// With 55 places the text reads 40.
		mTextViewSeekBar.setText(String.valueOf(Math.min(placesCallback.getPlacesCount(), MAX_VISIBLE_PLACES)));
	}

	protected SeekBar.OnSeekBarChangeListener seekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			if (fromUser) {//A UI change by user
				// Billboards are paired by index, so the radar view must hold at least as many
				// billboards as are checked here, in the same order.
				int cnt = 0;
				for(int i = 0; i < Math.min(arView.getBillboards().size(), MAX_VISIBLE_PLACES); i++ ){
					MapItem mapItemCamera = (MapItem) arView.getBillboards().get(i);
					MapItem mapItemRadar = (MapItem) radarView.getBillboards().get(i);

					// Items whose x is greater than the progress are selected, and cnt counts the
					// rest. With progress 500, items at x 300 and 700 give one selected item and a
					// text of 1.
					if(mapItemCamera.getX() > progress){
						mapItemCamera.setSelected(true);
						mapItemRadar.setSelected(true);
					} else {
						mapItemCamera.setSelected(false);
						mapItemRadar.setSelected(false);
						cnt++;
					}
				}
				mTextViewSeekBar.setText(String.valueOf(cnt));
			}
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
		}
	};

	@Override
	public void onBearingChanged(double azimuth) {
		// normalize the heading into [0, 360)
		azimuth = 360.0d + azimuth;
		float heading = (float) azimuth % 360;
		radarView.setAzimuth(heading);
		arView.setAzimuth(heading);

		// Help appears only when no billboard is on screen; showContextualHelp also needs some
		// billboards to exist and the device not to be tilted.
		if(countVisibleBillboards() == 0) {
			showContextualHelp();
		} else {
			hideContextualHelp();
		}
	}

	@Override
	public void onPitchChanged(double pitch) {
		// tilted is updated only after the helpers run, because they use its old value to act only
		// when the state changes.
		if (pitch > 30.0) {
			showUpPointer();
			tilted = true;
		} else {
			hideUpPointer();
			tilted = false;
		}
	}

	@Override
	public void onArUpdate() {
	}

	@Override
	public void onSensorAccuracyChanged(Sensor sensor, int accuracy) {
		Log.debug("onAccuracyChanged: " + sensor.getName() + " Accuracy: " + accuracy);

		// The dialog opens at low or unreliable accuracy and closes only above medium, so a medium
		// reading changes nothing and the dialog does not flicker between the two.
		if (accuracy <= SensorManager.SENSOR_STATUS_ACCURACY_LOW) {
			ensureCalibrationDialog();
			if(calibrationDialog != null && !calibrationDialogShown){
				calibrationDialogShown = true;
				calibrationDialog.show(this.getSupportFragmentManager(), "sensorCalibrationDialogFragment");
			}
		}
		if (accuracy > SensorManager.SENSOR_STATUS_ACCURACY_MEDIUM) {
			if(calibrationDialog != null && calibrationDialogShown){
				calibrationDialogShown = false;
				calibrationDialog.dismiss();
			}
		}
	}

	private void ensureCalibrationDialog() {
		if (calibrationDialog == null) {
			calibrationDialog = new SensorCalibrationDialog();
		}
	}

	private void showUpPointer() {
		if(!tilted) {
			if(upPointer.getVisibility() == View.INVISIBLE) {
				upPointer.setVisibility(View.VISIBLE);
				upPointerTextView.setVisibility(View.VISIBLE);
				upPointerLayout.setVisibility(View.VISIBLE);
			}

			((AnimationDrawable) upPointer.getDrawable()).start();

			hideContextualHelp();
			// Billboards stay hidden while tilted and come back in hideUpPointer on the first
			// sample at or below the pitch threshold.
			arView.setHideBillboards(true);
		}
	}

	private void hideUpPointer() {
		if (upPointerLayout.getVisibility() == View.VISIBLE) {
			upPointer.setVisibility(View.INVISIBLE);
			upPointerTextView.setVisibility(View.INVISIBLE);
			upPointerLayout.setVisibility(View.INVISIBLE);
		}
		if(tilted) {
			arView.setHideBillboards(false);
		}
	}

	private void showContextualHelp(){
		if(!arView.getBillboards().isEmpty() && !tilted && mRadarContextualHelpLayout.getVisibility() != View.VISIBLE){
			mRadarContextualHelpLayout.setVisibility(View.VISIBLE);
		}
	}

	private void hideContextualHelp(){
		if(mRadarContextualHelpLayout.getVisibility() != View.INVISIBLE) {
			mRadarContextualHelpLayout.setVisibility(View.INVISIBLE);
		}
	}

	private void startLocationUpdates() {
		// With location services off nothing starts; stopLocationUpdates still runs in onPause.
		if (SmartLocation.with(getApplicationContext()).location().state().locationServicesEnabled()) {
			LocationAccuracy priority;

			// Give priority to GPS unless GPS is unavailable
			if (SmartLocation.with(getApplicationContext()).location().state().isGpsAvailable()) {
				priority = LocationAccuracy.HIGH;
			} else {
				priority = LocationAccuracy.MEDIUM;
			}

			LocationParams locationRequest = new LocationParams.Builder()
					.setAccuracy(priority)
					.setDistance(LOCATION_MIN_DISTANCE)
					.setInterval(LOCATION_INTERVAL_MS)
					.build();

			SmartLocation.with(getApplicationContext())
					.location()
					.config(locationRequest).start(this);
		}
	}

	private void stopLocationUpdates() {
		SmartLocation.with(getApplicationContext())
				.location()
				.stop();
	}

	@Override
	public void onLocationUpdated(Location location) {
		if (location != null) {
			// A null location is not stored, but it still counts for the first-update check and
			// can reset the offset.
			LastLocation.setLocation(location);
		}
		Log.info("onLocationUpdated");
		if(firstLocationUpdate){
			Log.debug("isFirstLocationUpdate");
			firstLocationUpdate = false;
		} else {
			// placesCallback must be set before any fix after the first.
			placesCallback.setPlacesOffset(0);
		}
	}

	@OnClick(R.id.helpARButton)
	public void onHelpButtonClick(){
		showHelpDialog();
		trackEvent("ar click", "help", "");
	}

	private void showHelpDialog(){
		// One dialog instance is reused, and the isAdded check keeps it from being shown twice.
		if(helpDialog == null){
			helpDialog = HelpArDialogFragment.newInstance(false);
		}
		if(!helpDialog.isAdded()){
			helpDialog.show(getSupportFragmentManager(), "helpARDialogFragment");
		}
	}

	private void refreshHelpDialog(){
		// Dismissing and showing again makes a visible dialog take the new configuration.
		if(helpDialog != null && helpDialog.isVisible() && helpDialog.isResumed()){
			helpDialog.dismiss();
			helpDialog.show(this.getSupportFragmentManager(), "helpARDialogFragment");
		}
	}

	@Override
	public void onHelpDialogStop(String eventLabel){
		trackEvent("AR Help", "Events AR", eventLabel);
	}

	public interface PlacesCallback {
		void setPlacesOffset(int placesOffset);
		int getPlacesCount();
	}

	protected String formatDistance(int distance){
		// The distance is formatted in the unit read from preferences in onCreate.
		return DistanceFormatter.formatDistanceInUnit(this, distanceUnit, distance);
	}
}
