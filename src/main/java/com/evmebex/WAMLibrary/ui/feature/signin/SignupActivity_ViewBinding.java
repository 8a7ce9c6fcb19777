/*
 * Connects the sign-up screen's layout to the activity. Required views are looked up into the
 * activity's fields. The picture view and the submit button get debounced click listeners that
 * forward to the activity's handlers. unbind reverses this once and nulls the fields; a second
 * call throws.
 */
package com.EvmeBex.WAMLibrary.ui.feature.signin;

import android.support.annotation.UiThread;
import android.support.annotation.CallSuper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import app.EvmeBex.WorldAroundMe.R;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;


public class SignupActivity_ViewBinding<T extends SignupActivity> implements Unbinder {
  protected T target;

  private View profilePictureView;

  private View submitButton;

  @UiThread
  public SignupActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // The profile picture view is both a bound field and a click target, so it is looked up once
    // and then cast. A view of another type fails with the quoted description.
    view = Utils.findRequiredView(source, R.id.ivSignupProfilePic, "field 'mIvProfilePic' and method 'onProfilePictureImageViewClick'");
    target.mIvProfilePic = Utils.castView(view, R.id.ivSignupProfilePic, "field 'mIvProfilePic'", ImageView.class);
    profilePictureView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onProfilePictureImageViewClick();
      }
    });
    // Each lookup fails with its quoted field description if the layout lacks the id or the view
    // is not an EditText.
    target.mEtFirstName = Utils.findRequiredViewAsType(source, R.id.etSignupFirstName, "field 'mEtFirstName'", EditText.class);
    target.mEtLastName = Utils.findRequiredViewAsType(source, R.id.etSignupLastName, "field 'mEtLastName'", EditText.class);
    target.mEtEmail = Utils.findRequiredViewAsType(source, R.id.etSignupEmail, "field 'mEtEmail'", EditText.class);
    target.mEtPassword = Utils.findRequiredViewAsType(source, R.id.etSignupPassword, "field 'mEtPassword'", EditText.class);
    target.mEtConfirmPassword = Utils.findRequiredViewAsType(source, R.id.etSignupConfirmPassword, "field 'mEtConfirmPassword'", EditText.class);
    view = Utils.findRequiredView(source, R.id.tvSignupSubmit, "method 'onSubmitButtonClick'");
    submitButton = view;
    // The debouncing listener ignores repeat taps until the current one has been handled, so a
    // fast double tap submits once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onSubmitButtonClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // target is null only after an earlier unbind, so a second call throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mIvProfilePic = null;
    target.mEtFirstName = null;
    target.mEtLastName = null;
    target.mEtEmail = null;
    target.mEtPassword = null;
    target.mEtConfirmPassword = null;

    // Listeners are detached before the references are dropped, so the views no longer point to
    // the activity's handlers.
    profilePictureView.setOnClickListener(null);
    profilePictureView = null;
    submitButton.setOnClickListener(null);
    submitButton = null;

    this.target = null;
  }
}
