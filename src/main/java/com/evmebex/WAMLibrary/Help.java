/*
 * Help screen built on BaseActivity. It shows the help layout under a custom title. Only in the
 * lite package does it load an ad and make the upgrade notice clickable, or hide both when the
 * promo-code preference is on. adView is assigned only in that branch, so the pause, resume and
 * destroy hooks check it for null.
 */
package com.EvmeBex.WAMLibrary;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import unnamed.AdRequestBuilder;

public class Help extends BaseActivity {

    private AdView adView;
    private boolean promoCodeEnabled;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);

        // Read once at creation, so a change to the preference takes effect only when the activity
        // is recreated.
        promoCodeEnabled = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("prefPromoCode", false);

        // This is Help's own private method, separate from the one BaseActivity.onCreate has
        // already run.
        setupToolbar();
        setupAds();
    }

    private void setupToolbar() {
        ActionBar ab = getSupportActionBar();
        ab.c(true);
        ab.e(true);
        ab.d(false);
        ab.a(R.layout.custom_toolbar);
        setTitleText(getString(R.string.title_activity_help));
    }

    private void setTitleText(String title) {
        // The action bar's custom view must contain actionBarTitle. If the custom view or the
        // title is missing, this lookup or setText throws NullPointerException.
        TextView titleView = (TextView)getSupportActionBar().getCustomView().findViewById(R.id.actionBarTitle);
        titleView.setText(title);
    }

    private void setupAds(){
        if (getPackageName().contentEquals("app.EvmeBex.WorldAroundMeLite")) {
            TextView upgradeNotice = (TextView)findViewById(R.id.upgradeNoticeText_Help);
            adView = (AdView)findViewById(R.id.adView_Help);
            if (promoCodeEnabled){
                upgradeNotice.setVisibility(View.GONE);
                adView.setVisibility(View.GONE);
            }
            else{
                upgradeNotice.setOnClickListener(new UpgradeClickListener(this));
                adView.loadAd(AdRequestBuilder.buildAdRequest());
                adView.setAdListener(new AdLoadListener(this, upgradeNotice));
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Unlike BaseActivity, Up acts like Back here and returns to whichever activity
                // opened Help.
                onBackPressed();
                return true;
        }
        return true;
    }

    @Override
    protected void onPause() {
        // adView is null outside the lite package, so each lifecycle hook checks it first.
        if (adView != null) adView.pause();
        super.onPause();
    }

    @Override
    public void onDestroy(){
        if (adView != null) adView.destroy();
        super.onDestroy();
    }

    @Override
    public void onResume(){
        super.onResume();
        if (adView != null) adView.resume();
    }
}
