/*
 * Shows the details of one place. On tablets it puts a PlaceDetailsFragment into the frame, and on
 * phones a PlaceDetailsFragment2; both are built from the "bundle" extra of the starting intent.
 * Child fragments call back into the activity: handleTag records the tag of the reviews fragment,
 * and the review and tip callbacks look that fragment up by tag to pass their data on. The place
 * summary is passed to the phone fragment only on a fresh start. In the Lite package it also shows
 * an upgrade prompt and a banner ad, which are paused, resumed and destroyed along with the
 * activity.
 */
package com.EvmeBex.WAMLibrary.ui.feature.placedetails;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import app.EvmeBex.WorldAroundMe.R;

import com.EvmeBex.WAMLibrary.data.api.model.placedetails.Review;
import com.EvmeBex.WAMLibrary.ui.base.BaseActivity;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.List;

import unnamed.AdRequestFactory;

public class PlaceDetailsActivity extends BaseActivity implements PlaceDetailsFragment.ReviewsHandler,
        PlaceReviewsFragment.TagHandler {

    /**
     * Assigned only in the phone branch of a fresh start; after re-creation it stays null.
     */
    private PlaceDetailsFragment2 detailsFragment;
    /**
     * Tag of the reviews fragment, set through handleTag and kept across re-creation under the
     * "reviewstab" key; the review callbacks find the fragment with it.
     */
    private String reviewsTab;
    private String placeDetailsTab;
    private int placeDetailsTabId;
    /**
     * Null on a fresh start, so setPlaceSummary checks it to tell a first creation from a
     * re-creation.
     */
    private Bundle savedState;
    private AdView adView;
    private boolean promoCodeEnabled;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Restores the values saved by onSaveInstanceState under the same keys.
        if (savedInstanceState != null) {
            reviewsTab = savedInstanceState.getString("reviewstab");
            placeDetailsTab = savedInstanceState.getString("placeDetailsTab");
            placeDetailsTabId = savedInstanceState.getInt("placeDetailsTabId");
        }

        savedState = savedInstanceState;
        setContentView(R.layout.place_description);

        Bundle bundle = getIntent().getBundleExtra("bundle");

        // Fragments are added only on first creation; after re-creation the fragment manager
        // brings back the ones it already holds.
        if (savedInstanceState == null) {
            if (getResources().getBoolean(R.bool.isTablet)) {
                Fragment fragment = new PlaceDetailsFragment();
                fragment.setArguments(bundle);
                FragmentManager fm = getSupportFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                ft.replace(R.id.descriptionFramePhone, fragment);
                ft.commit();
            }
            else {
                detailsFragment = new PlaceDetailsFragment2();
                detailsFragment.setArguments(bundle);
                placeDetailsTabId = detailsFragment.getId();
                FragmentManager fm = getSupportFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                ft.replace(R.id.descriptionFramePhone, detailsFragment);
                ft.commit();
                placeDetailsTab = detailsFragment.getTag();
            }
        }

        // Read before setupAds, which uses this flag to hide or show the upgrade
        // prompt and the ad.
        promoCodeEnabled = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("prefPromoCode", false);
        setupAds();
    }

    private void setupAds() {
        // The upgrade prompt and the ad exist only in the Lite package. Elsewhere adView stays
        // null, so the lifecycle methods check it.
        if (getPackageName().contentEquals("app.EvmeBex.WorldAroundMeLite")) {
            final TextView upgradeView = (TextView)findViewById(R.id.upgradeDetails);
            adView = (AdView) findViewById(R.id.adViewDetails);
            if (promoCodeEnabled) {
                upgradeView.setVisibility(View.GONE);
                adView.setVisibility(View.GONE);
            } else {
                upgradeView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openUpgradePage(getApplicationContext(), "Details");
                    }
                });

                AdRequest adRequest = AdRequestFactory.buildAdRequest();
                adView.loadAd(adRequest);
                adView.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                        // INVISIBLE rather than GONE, so the prompt keeps its space once the ad
                        // has loaded.
                        upgradeView.setVisibility(View.INVISIBLE);
                    }
                });
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("reviewstab", reviewsTab);
        outState.putString("placeDetailsTab", placeDetailsTab);
        outState.putInt("placeDetailsTabId", placeDetailsTabId);
    }

    @Override
    protected void onPause() {
        // The ad is paused before the activity's own pause, resumed after its own resume, and
        // destroyed before its own destroy.
        if (adView != null) adView.pause();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        if (adView != null) adView.destroy();
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adView != null) adView.resume();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
        }

        // Returns true for every item, so no selection is passed on to other handlers; the home
        // (up) item acts like Back.
        return true;
    }

    @Override
    public void handleTag(String tag) {
        // Must run before setGoogleReviews or setFoursquareTips, which look up the reviews
        // fragment by this tag.
        reviewsTab = tag;
    }

    @Override
    public void setGoogleReviews(List<Review> googleReviews) {
        // The fragment under this tag must be an attached PlaceReviewsFragment, or the cast or the
        // call fails.
        PlaceReviewsFragment fragment = (PlaceReviewsFragment)getSupportFragmentManager().findFragmentByTag(reviewsTab);
        fragment.showGoogleReviews(googleReviews);
    }

    @Override
    public void setFoursquareTips(ArrayList<String> foursquareUserNames, ArrayList<String> foursquareTips, ArrayList<String> foursquareTipDates) {
        PlaceReviewsFragment fragment = (PlaceReviewsFragment)getSupportFragmentManager().findFragmentByTag(reviewsTab);
        fragment.showFoursquareTips(foursquareUserNames, foursquareTips, foursquareTipDates);
    }

    @Override
    public void setPlaceSummary(String phoneNumber, String website, Double latitude, Double longitude) {
        // After re-creation detailsFragment is never reassigned, so the summary is passed on only
        // on a fresh start; the retained phone fragment keeps the values it already got.
        if (savedState == null) {
            detailsFragment.setPlaceInfo(phoneNumber, website, latitude, longitude);
        }
    }
}
