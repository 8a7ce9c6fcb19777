/*
 * Static-only: the private constructor blocks instances, and each logEvent call fetches the
 * Firebase instance for its context.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Sends app events to Firebase Analytics.
 */
public final class Analytics {

    private Analytics() {
    }

    public static void logEvent(Context context, String name, Bundle params) {
        FirebaseAnalytics.getInstance(context).logEvent(name, params);
    }
}
