/*
 * Shows the help screen: it inflates the help layout, starts the compass calibration frame
 * animation, puts a custom text view in the action bar as its title, and in the Lite package
 * either hides or loads the upgrade prompt and banner ad. onCreate runs these steps in a fixed
 * order, and the promo-code preference must be read before setupUpgradeAd because that method
 * branches on it. adView2 is assigned only in the Lite package, so the pause, resume and destroy
 * hooks check it for null before passing the lifecycle on to the ad.
 */
package com.EvmeBex.WAMLibrary.ui.feature.help;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.EvmeBex.WorldAroundMe.R;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.EvmeBex.WAMLibrary.ui.base.BaseActivity;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import unnamed.AdRequestFactory;

public class HelpActivity extends BaseActivity {
    @BindView(R.id.helpItemImage5)
    ImageView compassCalibrationImageView;

    private boolean promoCodeEnabled;
    private AdView adView2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.help);
        // Colouring the decor view makes the whole window, not just the inflated layout, use the
        // HelpBackground colour.
        getWindow().getDecorView().setBackgroundColor(getResources().getColor(R.color.HelpBackground));
        // Binding must follow setContentView because it looks up helpItemImage5 in the inflated
        // layout. startCompassAnimation needs that bound field.
        ButterKnife.bind(this);

        startCompassAnimation();
        // An unset preference reads as false, so the upgrade prompt and ad are shown unless the
        // flag was stored as true.
        promoCodeEnabled = PreferenceManager.getDefaultSharedPreferences(HelpActivity.this).getBoolean("prefPromoCode", false);
        setupActionBar();
        setupUpgradeAd();
    }

    /**
     * The cast assumes the drawable set on helpItemImage5 is an AnimationDrawable, and any other
     * drawable type fails here with a ClassCastException.
     */
    private void startCompassAnimation() {
        //Compass calibration animation
        AnimationDrawable compassDrawable = (AnimationDrawable) compassCalibrationImageView.getDrawable();
        compassDrawable.start();
    }

    /**
     * The custom view must be set before setActionBarTitle runs, because that method looks up the
     * title view inside it.
     */
    private void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setCustomView(R.layout.actionbar_title_text);
        setActionBarTitle(getString(R.string.help));
    }

    /**
     * This only works after setupActionBar, since actionbar_title is searched inside the custom
     * action bar view.
     */
    private void setActionBarTitle(String title) {
        View customView = getSupportActionBar().getCustomView();
        TextView textView = (TextView) customView.findViewById(R.id.actionbar_title);
        textView.setText(title);
    }

    private void setupUpgradeAd() {
        // In any other package nothing here runs and adView2 stays null, which the lifecycle
        // methods below rely on.
        if (getPackageName().contentEquals("app.EvmeBex.WorldAroundMeLite")) {
            final TextView upgradeHelpView = (TextView) findViewById(R.id.upgradeHelp);
            adView2 = (AdView) findViewById(R.id.adViewHelp);
            // With a promo code both views are GONE, but adView2 is still assigned, so pause,
            // resume and destroy are still passed to the hidden ad.
            if (promoCodeEnabled) {
                upgradeHelpView.setVisibility(View.GONE);
                adView2.setVisibility(View.GONE);
            } else {
                upgradeHelpView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The tap is handed to openUpgradePage with the source tag "Help".
                        openUpgradePage(getApplicationContext(), "Help");
                    }
                });
                AdRequest adRequest2 = AdRequestFactory.buildAdRequest();
                adView2.loadAd(adRequest2);
                adView2.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                        // INVISIBLE rather than GONE hides the upgrade text once an ad arrives but
                        // keeps its space in the layout.
                        upgradeHelpView.setVisibility(View.INVISIBLE);
                    }
                });
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the home (up) button has an action, which behaves like back, yet true is returned
        // for every item, so all menu selections count as handled here.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return true;
    }

    @Override
    protected void onPause() {
        // The ad is paused before the superclass pause, and resumed only after the superclass
        // resume in onResume.
        if (adView2 != null) {
            adView2.pause();
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        if (adView2 != null) {
            adView2.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adView2 != null) {
            adView2.resume();
        }
    }
}
