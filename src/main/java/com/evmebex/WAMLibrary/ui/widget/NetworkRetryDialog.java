package com.EvmeBex.WAMLibrary.ui.widget;

import android.content.Context;
import android.widget.Toast;

import app.EvmeBex.WorldAroundMe.R;

/**
 * Tells the user that a places search is slow and is being sent again. It is made from the
 * application context when the request's retry policy reports a timeout, so it shows as a toast,
 * which needs no window of an activity.
 */
public class NetworkRetryDialog {

    private final Toast toast;

    private NetworkRetryDialog(Context context) {
        toast = Toast.makeText(context, R.string.networkRetry, Toast.LENGTH_LONG);
    }

    public static NetworkRetryDialog make(Context context) {
        return new NetworkRetryDialog(context);
    }

    public void show() {
        toast.show();
    }
}
