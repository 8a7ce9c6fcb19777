/*
 * Stand-in for Firebase Analytics, which is not served in a version that fits this app: one
 * instance per Application records each event it is sent in {@link #logged}; nothing leaves the
 * device. Each Robolectric test gets a new Application, and so starts with no events.
 */
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

public class FirebaseAnalytics {

    private static FirebaseAnalytics instance;

    /** Each event's name and a copy of its parameters (null when none were given). */
    public final List<Pair<String, Bundle>> logged = new ArrayList<>();
    private final Context application;

    private FirebaseAnalytics(Context application) {
        this.application = application;
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        Context application = context.getApplicationContext();
        if (instance == null || instance.application != application) {
            instance = new FirebaseAnalytics(application);
        }
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        logged.add(Pair.create(name, params == null ? null : new Bundle(params)));
    }
}
