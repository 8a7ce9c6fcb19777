/*
 * Shows the open-source licences layout under an action bar that has a custom title view, with an
 * up button that behaves like back.
 */
package com.EvmeBex.WAMLibrary.ui.feature.preferences;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.widget.TextView;

import app.EvmeBex.WorldAroundMe.R;

import com.EvmeBex.WAMLibrary.ui.base.BaseActivity;

public class OpenSourceLicencesActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.open_source_licences);

        this.setupActionBar();
    }

    /**
     * setActionBarTitle finds actionbar_title inside the view from getCustomView(), so it runs after
     * actionbar_title_text has been passed to setCustomView().
     */
    private void setupActionBar() {
        final ActionBar actionBar = getSupportActionBar();
        // The up arrow's click arrives as android.R.id.home in onOptionsItemSelected.
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowCustomEnabled(true);
        // The built-in title is hidden so that only the custom title view shows.
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setCustomView(R.layout.actionbar_title_text);
        this.setActionBarTitle(this.getString(R.string.openSourceLicences));
    }

    /**
     * Looks up the title TextView in the current custom view on every call instead of caching it.
     */
    private void setActionBarTitle(String title) {
        TextView title_view;
        final ActionBar actionBar = getSupportActionBar();
        title_view = (TextView) actionBar.getCustomView().findViewById(R.id.actionbar_title);
        title_view.setText(title);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Only the up item triggers an action, and every item is reported as handled.
        switch (item.getItemId()) {
            case android.R.id.home:
                this.onBackPressed();
                return true;
        }
        return true;
    }
}
