/*
 * Hosts PreferencesFragment as the settings screen. onCreate sets a custom action bar title and
 * background, then replaces the root content with a new fragment, and the up button is routed to
 * onBackPressed.
 */
package com.EvmeBex.WAMLibrary.ui.feature.preferences;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.widget.TextView;

import app.EvmeBex.WorldAroundMe.R;

import com.EvmeBex.WAMLibrary.ui.base.BaseActivity;

public class PrefsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setupActionBar();
        // Replacing android.R.id.content puts the fragment in the activity's root content area, so
        // no layout file is needed. This runs on every onCreate, recreation included, and the
        // framework-restored fragment is replaced by a fresh one.
        getFragmentManager().beginTransaction()
                .replace(android.R.id.content, new PreferencesFragment())
                .commit();

    }

    private void setupActionBar() {
        final ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        // The custom view must be set before setActionBarTitle, which searches that view for the
        // title TextView.
        actionBar.setCustomView(R.layout.actionbar_title_text);
        this.setActionBarTitle(this.getString(R.string.menu_settings));
        // The background is set from a drawable resource after the title, on the same action bar.
        actionBar.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.actionbar_background));
    }

    private void setActionBarTitle(String title) {
        TextView title_view;
        final ActionBar actionBar = getSupportActionBar();
        title_view = (TextView) actionBar.getCustomView().findViewById(R.id.actionbar_title);
        title_view.setText(title);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Only the up item calls onBackPressed, and every item is reported as handled.
        switch (item.getItemId()) {
            case android.R.id.home:
                this.onBackPressed();
                return true;
        }
        return true;
    }
}
