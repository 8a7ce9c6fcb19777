/*
 * Binds the view with id helpItemImage5 from the source view into HelpActivity's
 * compassCalibrationImageView, and unbind clears that field again.
 */
package com.EvmeBex.WAMLibrary.ui.feature.help;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import app.EvmeBex.WorldAroundMe.R;

import butterknife.Unbinder;

import butterknife.internal.Utils;

public class HelpActivity_ViewBinding<T extends HelpActivity> implements Unbinder {
    protected T target;

    @UiThread
    public HelpActivity_ViewBinding(T target, View source) {
        this.target = target;

        // The quoted field description appears in the error raised when the view is missing or has
        // the wrong type.
        target.compassCalibrationImageView = Utils.findRequiredViewAsType(source, R.id.helpItemImage5, "field 'compassCalibrationImageView'", ImageView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        // target is set to null at the end of the first unbind, so a second call throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.compassCalibrationImageView = null;

        this.target = null;
    }
}
