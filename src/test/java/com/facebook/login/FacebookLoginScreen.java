package com.facebook.login;

import android.content.Intent;

import com.facebook.AccessToken;

/**
 * What Facebook's own login screen (FacebookActivity, which the tests do not drive) hands back to
 * the app when the user logs in: the token, for the login request that the screen was started with.
 */
public final class FacebookLoginScreen {

    public static Intent loggedIn(Intent started, AccessToken token) {
        LoginClient.Request request = started.getBundleExtra(LoginFragment.REQUEST_KEY).getParcelable(LoginFragment.EXTRA_REQUEST);
        return new Intent().putExtra(LoginFragment.RESULT_KEY, LoginClient.Result.createTokenResult(request, token));
    }
}
