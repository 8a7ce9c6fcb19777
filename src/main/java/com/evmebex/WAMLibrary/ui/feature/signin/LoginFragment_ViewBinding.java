/*
 * Connects a login fragment to its layout. The constructor looks up three required views into the
 * fragment's fields. It attaches debounced click listeners to five more views, each forwarding to
 * one fragment handler, and keeps those five views so unbind can detach them. unbind must run
 * once; afterwards the fragment's view fields and this object's references are null.
 */
package com.EvmeBex.WAMLibrary.ui.feature.signin;

import android.support.annotation.UiThread;
import android.support.annotation.CallSuper;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;

import app.EvmeBex.WorldAroundMe.R;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;


public class LoginFragment_ViewBinding<T extends LoginFragment> implements Unbinder {
  protected T target;

  /**
   * Clickable views are kept only so unbind can remove their listeners later.
   */
  private View loginButton;

  private View facebookLoginButton;

  private View googleLoginButton;

  private View signUpButton;

  private View forgotPasswordButton;

  @UiThread
  public LoginFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType fails, using the quoted field description, if the id is absent or the
    // view has another type, so the layout must contain all of these.
    target.etUsername = Utils.findRequiredViewAsType(source, R.id.etLoginUsername, "field 'etUsername'", EditText.class);
    target.etPassword = Utils.findRequiredViewAsType(source, R.id.etLoginPassword, "field 'etPassword'", EditText.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.pbLogin, "field 'progressBar'", ProgressBar.class);
    view = Utils.findRequiredView(source, R.id.bLoginLogin, "method 'onLoginButtonClick'");
    loginButton = view;
    // The debouncing listener ignores further taps until the current one has been handled, so a
    // fast double tap runs the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onLoginButtonClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.bLoginFacebook, "method 'onFacebookLoginButtonClick'");
    facebookLoginButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onFacebookLoginButtonClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.bLoginGoogle, "method 'onGoogleLoginButtonClick'");
    googleLoginButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onGoogleLoginButtonClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.tvLoginNewUser, "method 'onSignUpClick'");
    signUpButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onSignUpClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.tvLoginForgotPassword, "method 'onForgotPasswordClick'");
    forgotPasswordButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onForgotPasswordClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind throws, because target is set to null at the end of the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.etUsername = null;
    target.etPassword = null;
    target.progressBar = null;

    // Each listener is removed before its view reference is dropped, so the view no longer holds
    // an anonymous listener that points back to the fragment.
    loginButton.setOnClickListener(null);
    loginButton = null;
    facebookLoginButton.setOnClickListener(null);
    facebookLoginButton = null;
    googleLoginButton.setOnClickListener(null);
    googleLoginButton = null;
    signUpButton.setOnClickListener(null);
    signUpButton = null;
    forgotPasswordButton.setOnClickListener(null);
    forgotPasswordButton = null;

    this.target = null;
  }
}
