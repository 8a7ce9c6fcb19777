/*
 * Connects PlacesAddedListActivity's annotated view fields to views looked up in a source view,
 * and routes clicks on the empty-state image and the FAB to the activity's two click handlers.
 * unbind reverses each step and can run only once per instance.
 */
package com.EvmeBex.WAMLibrary.ui.feature.profile;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.FloatingActionButton;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import app.EvmeBex.WorldAroundMe.R;

import butterknife.Unbinder;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class PlacesAddedListActivity_ViewBinding<T extends PlacesAddedListActivity> implements Unbinder {
  protected T target;

  /**
   * Kept only so unbind can remove the click listener it installed.
   */
  private View viewEmptyStateImage;

  private View viewFab;

  @UiThread
  public PlacesAddedListActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // The "required" lookups fail at once with the given field description if the id is not in the
    // source view.
    target.listView = Utils.findRequiredViewAsType(source, android.R.id.list, "field 'listView'", ListView.class);
    view = Utils.findRequiredView(source, R.id.placesAddedEmptyStateImage, "field 'mIvEmptyState' and method 'onAddPlaceEmptyStateClick'");
    target.mIvEmptyState = Utils.castView(view, R.id.placesAddedEmptyStateImage, "field 'mIvEmptyState'", ImageView.class);
    viewEmptyStateImage = view;
    // A debouncing listener drops further clicks until the current one has been handled, so a
    // rapid double tap opens one add-place screen rather than two.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onAddPlaceEmptyStateClick();
      }
    });
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.placesAddedProgressBar, "field 'progressBar'", ProgressBar.class);
    target.mLayout = Utils.findRequiredViewAsType(source, R.id.placesAddedRelativeLayout, "field 'mLayout'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.placesAddedFAB, "field 'mFABAddNewPlace' and method 'onFabClick'");
    target.mFABAddNewPlace = Utils.castView(view, R.id.placesAddedFAB, "field 'mFABAddNewPlace'", FloatingActionButton.class);
    viewFab = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onFabClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind throws, because the first one clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");


    target.listView = null;
    target.mIvEmptyState = null;
    target.progressBar = null;
    target.mLayout = null;
    target.mFABAddNewPlace = null;

    // The listeners are removed before the references are dropped, so the views no longer hold
    // callbacks into the activity.
    viewEmptyStateImage.setOnClickListener(null);
    viewEmptyStateImage = null;
    viewFab.setOnClickListener(null);
    viewFab = null;

    this.target = null;
  }
}
