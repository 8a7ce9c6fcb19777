/*
 * Connects the activity's toolbar and spinner fields to views found by id in a source view, and
 * unbind sets them back to null.
 */
package com.EvmeBex.WAMLibrary.ui.feature.explore;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Spinner;

import app.EvmeBex.WorldAroundMe.R;

import butterknife.Unbinder;

import butterknife.internal.Utils;

public class PlacesListActivity_ViewBinding<T extends PlacesListActivity> implements Unbinder {
  protected T target;

  @UiThread
  public PlacesListActivity_ViewBinding(T target, View source) {
    this.target = target;

    // A missing view or one of another type fails here, during construction.
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.listToolbar, "field 'mToolbar'", Toolbar.class);
    target.mToolbarSpinner = Utils.findRequiredViewAsType(source, R.id.spinnerInToolbar, "field 'mToolbarSpinner'", Spinner.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind call throws, since target is set to null below.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mToolbar = null;
    target.mToolbarSpinner = null;

    this.target = null;
  }
}
