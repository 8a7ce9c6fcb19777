/*
 * Connects AppBaseARViewActivity to its layout. The constructor finds each required view in the
 * source view, stores it in the activity's fields and sets debouncing click listeners that call
 * the activity's click handlers. unbind undoes this in one pass: it nulls the activity's view
 * fields, removes the listeners and drops the target, so it can run only once per binding.
 */
package com.EvmeBex.WAMLibrary.ui.base;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import app.EvmeBex.WorldAroundMe.R;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class AppBaseARViewActivity_ViewBinding<T extends AppBaseARViewActivity> implements Unbinder {
	protected T target;

	/**
	 * Views that got click listeners are kept so unbind can remove those listeners after the
	 * activity's fields are cleared.
	 */
	private View viewShowPreviousPlaces;

	private View viewShowMorePlaces;

	private View viewRadar;

	private View viewHelpButton;

	@UiThread
	public AppBaseARViewActivity_ViewBinding(final T target, View source) {
		this.target = target;

		target.upPointerLayout = Utils.findRequiredViewAsType(source, R.id.arUpPointerLayout, "field 'upPointerLayout'", LinearLayout.class);
		target.upPointer = Utils.findRequiredViewAsType(source, R.id.arUpPointer, "field 'upPointer'", ImageView.class);
		target.upPointerTextView = Utils.findRequiredViewAsType(source, R.id.arPointUpText, "field 'upPointerTextView'", TextView.class);
		target.mRadarContextualHelpLayout = Utils.findRequiredViewAsType(source, R.id.ar_radar_contextual_help_relative_layout, "field 'mRadarContextualHelpLayout'", RelativeLayout.class);
		target.mSeekBar = Utils.findRequiredViewAsType(source, R.id.seekBar, "field 'mSeekBar'", SeekBar.class);
		target.mRelativeLayoutSeekBar = Utils.findRequiredViewAsType(source, R.id.seek_distance, "field 'mRelativeLayoutSeekBar'", RelativeLayout.class);
		target.mTextViewSeekBar = Utils.findRequiredViewAsType(source, R.id.distance_text, "field 'mTextViewSeekBar'", TextView.class);
		target.mSeekBarScaleLinearLayout = Utils.findRequiredViewAsType(source, R.id.seekbar_scale_frame_linear_layout, "field 'mSeekBarScaleLinearLayout'", LinearLayout.class);
		target.mSeekBarScaleDistancesFrameRelativeLayout = Utils.findRequiredViewAsType(source, R.id.ar_seekbar_scale_distances_relative_layout, "field 'mSeekBarScaleDistancesFrameRelativeLayout'", RelativeLayout.class);
		target.mLinearLayoutShowMorePreviousPlaces = Utils.findRequiredViewAsType(source, R.id.linearlayout_showmorepreviousplaces_ar, "field 'mLinearLayoutShowMorePreviousPlaces'", LinearLayout.class);

		View _view;

		// The more-places and previous-places images are both fields and click sources, so each is
		// found once, cast for the field and given a listener.
		_view = Utils.findRequiredView(source, R.id.imageview_showmoreplaces_ar, "field 'mImageViewShowMorePlaces' and method 'onShowMorePlacesClick'");
		target.mImageViewShowMorePlaces = Utils.castView(_view, R.id.imageview_showmoreplaces_ar, "field 'mImageViewShowMorePlaces'", ImageView.class);
		viewShowMorePlaces = _view;
		// DebouncingOnClickListener drops a click that comes too soon after another, so quick
		// repeated taps run the handler only once.
		_view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View _view) {
				target.onShowMorePlacesClick();
			}
		});

		_view = Utils.findRequiredView(source, R.id.imageview_showpreviousplaces_ar, "field 'mImageViewShowPreviousPlaces' and method 'onShowPreviousPlacesClick'");
		target.mImageViewShowPreviousPlaces = Utils.castView(_view, R.id.imageview_showpreviousplaces_ar, "field 'mImageViewShowPreviousPlaces'", ImageView.class);
		viewShowPreviousPlaces = _view;
		_view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View _view) {
				target.onShowPreviousPlacesClick();
			}
		});

		// The radar and help views only get listeners; no activity field holds them.
		_view = Utils.findRequiredView(source, R.id.radarview, "method 'onRadarClick'");
		viewRadar = _view;
		_view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View _view) {
				target.onRadarClick();
			}
		});

		_view = Utils.findRequiredView(source, R.id.helpARButton, "method 'onHelpButtonClick'");
		viewHelpButton = _view;
		_view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View _view) {
				target.onHelpButtonClick();
			}
		});
	}

	@Override
	@CallSuper
	public void unbind() {
		T target = this.target;
		// this.target is nulled at the end, so a second call fails here instead of dereferencing
		// null views.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");

		target.upPointerLayout = null;
		target.upPointer = null;
		target.upPointerTextView = null;
		target.mRadarContextualHelpLayout = null;
		target.mSeekBar = null;
		target.mRelativeLayoutSeekBar = null;
		target.mTextViewSeekBar = null;
		target.mSeekBarScaleLinearLayout = null;
		target.mSeekBarScaleDistancesFrameRelativeLayout = null;
		target.mLinearLayoutShowMorePreviousPlaces = null;
		target.mImageViewShowMorePlaces = null;
		target.mImageViewShowPreviousPlaces = null;

		// Removing the listeners drops their hold on the target activity along with the stored
		// views.
		viewShowMorePlaces.setOnClickListener(null);
		viewShowMorePlaces = null;
		viewShowPreviousPlaces.setOnClickListener(null);
		viewShowPreviousPlaces = null;
		viewRadar.setOnClickListener(null);
		viewRadar = null;
		viewHelpButton.setOnClickListener(null);
		viewHelpButton = null;

		this.target = null;
	}
}
