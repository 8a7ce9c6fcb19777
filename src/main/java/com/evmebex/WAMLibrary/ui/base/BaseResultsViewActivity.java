/*
 * Results-screen base that replaces the toolbar title with a spinner of result views and makes Up
 * go to the parent activity.
 */
package com.EvmeBex.WAMLibrary.ui.base;

import android.support.annotation.LayoutRes;
import android.support.v4.app.NavUtils;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.AdapterView;
import android.widget.Spinner;

import app.EvmeBex.WorldAroundMe.R;

import com.EvmeBex.WAMLibrary.ui.adapter.TwoLineArrayAdapter;

public abstract class BaseResultsViewActivity extends BaseActivity {

    /**
     * Unlike BaseActivity, Up goes to the declared parent activity through NavUtils instead of
     * going back; every item is still reported as consumed.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                NavUtils.navigateUpFromSameTask(this);
                break;
        }
        return true;
    }

    /**
     * The toolbar must be installed as the action bar before getSupportActionBar can return it.
     * menuPosition is both passed to the adapter and preselected, and the listener is attached
     * only after that selection.
     */
    protected void setupToolbarSpinner(Toolbar toolbar, Spinner toolbarSpinner,
                                       @LayoutRes int itemLayoutResId, int menuPosition,
                                       AdapterView.OnItemSelectedListener onItemSelectedListener) {
        // Initialize toolbar
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
        }
        // Populate spinner placesnearby
        String[] placesNearbySpinnerItems = getResources().getStringArray(R.array.placeResults);
        TwoLineArrayAdapter adapter = new TwoLineArrayAdapter(this, itemLayoutResId,
                placesNearbySpinnerItems, menuPosition, getString(R.string.events));
        toolbarSpinner.setAdapter(adapter);
        toolbarSpinner.setSelection(menuPosition);
        toolbarSpinner.setOnItemSelectedListener(onItemSelectedListener);
    }
}
