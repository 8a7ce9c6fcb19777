/*
 * Fragment base with the same distance formatting and Analytics event and timing helpers as
 * BaseActivity, but without a non-interaction flag, so events are sent with the builder's default.
 * The tracker is fetched lazily from the hosting activity's application on first use.
 */
package com.EvmeBex.WAMLibrary.ui.base;

import android.support.v4.app.Fragment;

import app.EvmeBex.WorldAroundMe.R;

import com.EvmeBex.WAMLibrary.Application.WamLibraryApplication;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import unnamed.DistanceFormatter;

public class BaseFragment extends Fragment {

    /**
     * Sentinel for no value: an amount of -100 is sent as an event without a value.
     */
    private static final long NO_VALUE = -100;
    private Tracker tracker;

    protected String formatDistance(int distance, String units) {
        // Only "mi" gives imperial units, and getString needs the fragment to be attached.
        if (units.contentEquals("mi")) {
            // Miles, yards
            return DistanceFormatter.formatImperialDistance(distance, getString(R.string.mi), getString(R.string.yd));
        } else {
            // Kilometers, meters
            return DistanceFormatter.formatMetricDistance(distance, getString(R.string.km), getString(R.string.m));
        }
    }

    protected void trackEvent(String category, String action, String label, long quickAmount) {
        sendEvent(category, action, label, quickAmount);
    }

    protected void trackEvent(String category, String action, String label) {
        sendEvent(category, action, label, NO_VALUE);
    }

    private void sendEvent(String category, String action, String label, long quickAmount) {
        // The first send needs the fragment to be attached, since the tracker is looked up through
        // getActivity.
        if (tracker == null) tracker = ((WamLibraryApplication) getActivity().getApplication()).getDefaultTracker();
        if (quickAmount == NO_VALUE) {
            tracker.send(new HitBuilders.EventBuilder()
                    .setCategory(category)
                    .setAction(action)
                    .setLabel(label)
                    .build());
        } else {
            tracker.send(new HitBuilders.EventBuilder()
                    .setCategory(category)
                    .setAction(action)
                    .setLabel(label)
                    .setValue(quickAmount)
                    .build());
        }
    }

    protected void trackTiming(String category, String name, String label, long quickAmount) {
        // Same lazy lookup as sendEvent; timing hits always carry quickAmount.
        if (tracker == null) tracker = ((WamLibraryApplication) getActivity().getApplication()).getDefaultTracker();
        // Build and send timing.
        tracker.send(new HitBuilders.TimingBuilder()
                .setCategory(category)
                .setVariable(name)
                .setLabel(label)
                .setValue(quickAmount)
                .build());
    }
}
