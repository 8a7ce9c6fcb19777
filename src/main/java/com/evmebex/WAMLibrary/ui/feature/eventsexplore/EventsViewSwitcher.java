package com.EvmeBex.WAMLibrary.ui.feature.eventsexplore;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;

/**
 * The toolbar spinner of the events screens: picking another of R.array.placeResults (0 camera,
 * 1 list, 2 map) opens that screen. Each screen records itself as the last view on resume, which
 * the home screen reads when the settings leave the view to it.
 */
class EventsViewSwitcher implements AdapterView.OnItemSelectedListener {

    private static final String[] LAST_VIEWS = {"prefsLastViewAR", "prefsLastViewList", "prefsLastViewMap"};

    private final Activity activity;
    private final int position;

    EventsViewSwitcher(Activity activity, int position) {
        this.activity = activity;
        this.position = position;
    }

    void onResume() {
        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putString("prefsLastView", LAST_VIEWS[position]).apply();
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int selected, long id) {
        if (selected == position) return;
        Intent intent = selected == 0 ? ARActivity.newIntent(activity)
                : selected == 1 ? ListActivity.newIntent(activity) : MapActivity.createIntent(activity);
        activity.startActivity(intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        // Back on this screen, the spinner names it again.
        parent.setSelection(position);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
