/*
 * Binds an ARViewActivity's views for ButterKnife. The constructor looks up each required id in
 * source, casts the view to its field's type and assigns it. For the four clickable views it also
 * sets a listener that calls the activity's handler. Those four views are kept here as well, so
 * unbind can still remove their listeners after the target's fields are nulled. unbind clears
 * every field it set, drops the listeners and then the target; a second call throws
 * IllegalStateException.
 */
package com.EvmeBex.WAMLibrary.ui.feature.explore;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import app.EvmeBex.WorldAroundMe.R;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.EvmeBex.WAMLibrary.ui.widget.ARView;
import com.EvmeBex.WAMLibrary.ui.widget.RadarView;

/**
 * View binder of the AR screen: fills its view fields, sends the clicks of the radar, the page
 * arrows and the help button to their handlers, and clears both again on unbind.
 */
public class ARViewActivity_ViewBinding<T extends ARViewActivity> implements Unbinder {
  /**
   * The bound activity; it becomes null after unbind, which is how a repeated unbind is detected.
   */
  protected T target;

  /**
   * This and the next three fields hold the views that carry click listeners, so unbind can reach
   * them after the target's fields are null.
   */
  private View viewradarview;

  private View viewimageview_showmoreplaces_ar;

  private View viewimageview_showpreviousplaces_ar;

  private View viewhelpARButton;

  @UiThread
  public ARViewActivity_ViewBinding(final T target, View source) {
    this.target = target;

    // Reused for each view that both fills a field and receives a listener.
    View view;
    // findRequiredViewAsType throws when the id is missing from source or the view has another
    // type; the quoted text names the field in that error.
    target.mSeekBar = Utils.findRequiredViewAsType(source, R.id.seekBar, "field 'mSeekBar'", SeekBar.class);
    target.mTextViewSeekBar = Utils.findRequiredViewAsType(source, R.id.distance_text, "field 'mTextViewSeekBar'", TextView.class);
    // Looked up as a plain View first, so one lookup serves both the field cast and the listener;
    // the message names the field and the method.
    view = Utils.findRequiredView(source, R.id.radarview, "field 'mRadarView' and method 'onRadarClick'");
    target.mRadarView = Utils.castView(view, R.id.radarview, "field 'mRadarView'", RadarView.class);
    viewradarview = view;
    // DebouncingOnClickListener shares one flag across all such listeners. After a click, further
    // clicks on any bound view are dropped until the main thread runs the posted re-enable, so a
    // double tap calls onRadarClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRadarClick();
      }
    });
    // The more-places arrow, bound like the radar: a field plus a listener calling
    // onShowMorePlacesClick.
    view = Utils.findRequiredView(source, R.id.imageview_showmoreplaces_ar, "field 'mImageViewShowMorePlaces' and method 'onShowMorePlacesClick'");
    target.mImageViewShowMorePlaces = Utils.castView(view, R.id.imageview_showmoreplaces_ar, "field 'mImageViewShowMorePlaces'", ImageView.class);
    viewimageview_showmoreplaces_ar = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onShowMorePlacesClick();
      }
    });
    // The previous-places arrow, calling onShowPreviousPlacesClick.
    view = Utils.findRequiredView(source, R.id.imageview_showpreviousplaces_ar, "field 'mImageViewShowPreviousPlaces' and method 'onShowPreviousPlacesClick'");
    target.mImageViewShowPreviousPlaces = Utils.castView(view, R.id.imageview_showpreviousplaces_ar, "field 'mImageViewShowPreviousPlaces'", ImageView.class);
    viewimageview_showpreviousplaces_ar = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onShowPreviousPlacesClick();
      }
    });
    // Plain field bindings follow; the help button among them is the fourth clickable view.
    target.mARView = Utils.findRequiredViewAsType(source, R.id.arview, "field 'mARView'", ARView.class);
    target.mFrameLayout = Utils.findRequiredViewAsType(source, R.id.camera_preview, "field 'mFrameLayout'", FrameLayout.class);
    target.mLinearLayoutShowMorePreviousPlaces = Utils.findRequiredViewAsType(source, R.id.linearlayout_showmorepreviousplaces_ar, "field 'mLinearLayoutShowMorePreviousPlaces'", LinearLayout.class);
    // The help button, calling onHelpButtonClick.
    view = Utils.findRequiredView(source, R.id.helpARButton, "field 'mHelpButtonImageView' and method 'onHelpButtonClick'");
    target.mHelpButtonImageView = Utils.castView(view, R.id.helpARButton, "field 'mHelpButtonImageView'", ImageView.class);
    viewhelpARButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onHelpButtonClick();
      }
    });
    target.upPointer = Utils.findRequiredViewAsType(source, R.id.arUpPointer, "field 'upPointer'", ImageView.class);
    target.upPointerLayout = Utils.findRequiredViewAsType(source, R.id.arUpPointerLayout, "field 'upPointerLayout'", LinearLayout.class);
    target.mRadarContextualHelpLayout = Utils.findRequiredViewAsType(source, R.id.ar_radar_contextual_help_relative_layout, "field 'mRadarContextualHelpLayout'", RelativeLayout.class);
    target.mSeekBarScaleLinearLayout = Utils.findRequiredViewAsType(source, R.id.seekbar_scale_frame_linear_layout, "field 'mSeekBarScaleLinearLayout'", LinearLayout.class);
    target.mRelativeLayoutSeekBar = Utils.findRequiredViewAsType(source, R.id.seek_distance, "field 'mRelativeLayoutSeekBar'", RelativeLayout.class);
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.arToolbar, "field 'mToolbar'", Toolbar.class);
    target.mToolbarSpinner = Utils.findRequiredViewAsType(source, R.id.spinnerInToolbar, "field 'mToolbarSpinner'", Spinner.class);
    target.mSeekBarScaleDistancesFrameRelativeLayout = Utils.findRequiredViewAsType(source, R.id.ar_seekbar_scale_distances_relative_layout, "field 'mSeekBarScaleDistancesFrameRelativeLayout'", RelativeLayout.class);
    target.upPointerTextView = Utils.findRequiredViewAsType(source, R.id.arPointUpText, "field 'upPointerTextView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // Read into a local so the null check and the clearing act on the same reference.
    T target = this.target;
    // A repeated unbind fails at once instead of touching views already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Nulling each field drops the activity's references to the views it was given.
    target.mSeekBar = null;
    target.mTextViewSeekBar = null;
    target.mRadarView = null;
    target.mImageViewShowMorePlaces = null;
    target.mImageViewShowPreviousPlaces = null;
    target.mARView = null;
    target.mFrameLayout = null;
    target.mLinearLayoutShowMorePreviousPlaces = null;
    target.mHelpButtonImageView = null;
    target.upPointer = null;
    target.upPointerLayout = null;
    target.mRadarContextualHelpLayout = null;
    target.mSeekBarScaleLinearLayout = null;
    target.mRelativeLayoutSeekBar = null;
    target.mToolbar = null;
    target.mToolbarSpinner = null;
    target.mSeekBarScaleDistancesFrameRelativeLayout = null;
    target.upPointerTextView = null;

    // Listeners are removed before the references are dropped, so these views no longer call into
    // the activity.
    viewradarview.setOnClickListener(null);
    viewradarview = null;
    viewimageview_showmoreplaces_ar.setOnClickListener(null);
    viewimageview_showmoreplaces_ar = null;
    viewimageview_showpreviousplaces_ar.setOnClickListener(null);
    viewimageview_showpreviousplaces_ar = null;
    viewhelpARButton.setOnClickListener(null);
    viewhelpARButton = null;

    // Done last, so any later unbind finds null and throws.
    this.target = null;
  }
}
