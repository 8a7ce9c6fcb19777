/*
 * Holds a HomeActivity from construction until unbind. The constructor needs a view tree that
 * already holds all three ids. Unbind works once: it drops the target, so a second call finds null
 * and throws.
 */
package com.EvmeBex.WAMLibrary.ui.feature.explore;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import app.EvmeBex.WorldAroundMe.R;

import butterknife.Unbinder;

import butterknife.internal.Utils;

/**
 * Generated view binder that fills the home screen's root layout and progress fields and clears
 * them again on unbind.
 */
public class HomeActivity_ViewBinding<T extends HomeActivity> implements Unbinder {
  protected T target;

  @UiThread
  public HomeActivity_ViewBinding(T target, View source) {
    this.target = target;

    // findRequiredViewAsType fails when the id is absent or the view is not of the given class,
    // and the quoted field name appears in that error.
    target.mRelativeLayoutRootView = Utils.findRequiredViewAsType(source, R.id.homeRelativeLayoutRootView, "field 'mRelativeLayoutRootView'", RelativeLayout.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBarHomeLayout, "field 'progressBar'", RelativeLayout.class);
    target.progressBarHome = Utils.findRequiredViewAsType(source, R.id.progressBarHome, "field 'progressBarHome'", ProgressBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mRelativeLayoutRootView = null;
    target.progressBar = null;
    target.progressBarHome = null;

    this.target = null;
  }
}
