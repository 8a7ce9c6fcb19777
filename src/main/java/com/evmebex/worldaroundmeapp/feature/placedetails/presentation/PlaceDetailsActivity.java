/*
 * Hosts a place's details screen. newIntent packs the place fields into a nested bundle, and
 * onCreate hands that bundle to one fragment in the descriptionFramePhone container:
 * PlaceDetailsInfoFragment on tablets, PlaceDescriptionFragment otherwise. Through its two
 * listener interfaces the activity passes data back to fragments. Reviews and tips go to the
 * PlaceReviewsFragment found under reviewsTabTag, and contact details go to descriptionFragment.
 * The tab tags and ID survive recreation through onSaveInstanceState and onCreate, and onPause,
 * onResume and onDestroy drive the ad view.
 */
package com.evmebex.worldaroundmeapp.feature.placedetails.presentation;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.preference.PreferenceManager;

import app.EvmeBex.WorldAroundMe.R;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;
import com.evmebex.worldaroundmeapp.feature.placedetails.data.model.placedetails.Review;
import com.evmebex.worldaroundmeapp.ui.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import unnamed.AdRequestFactory;

public class PlaceDetailsActivity extends BaseActivity implements PlaceReviewsFragment.Listener, PlaceDetailsInfoFragment.ReviewsHandler {

    /**
     * Tag used to look up the reviews fragment; set through setReviewsTabTag or restored from
     * saved state, so addGoogleReviews and showFoursquareTips rely on it being set before they
     * run.
     */
    private String reviewsTabTag;
    private String detailsTabTag;
    private int detailsTabId;
    /**
     * Assigned only on the non-tablet path of a fresh onCreate; showPlaceContact reads it only
     * when savedState is null, the case in which onCreate assigns it on phones.
     */
    private PlaceDescriptionFragment descriptionFragment;
    private boolean promoCodeEnabled;
    /**
     * Kept from onCreate so later callbacks can tell a fresh start (null) from a recreation.
     */
    private Bundle savedState;
    private AdView adView;

    private void onUpgradeClicked(View view) {
        openUpgradeScreen(getApplicationContext(), "Details");
    }

    private void setupAds() {
        // Ads and the upgrade link are handled only when the package name matches the fixed lite
        // package name; otherwise adView stays null and the lifecycle methods skip it.
        if (getPackageName().contentEquals("app.EvmeBex.WorldAroundMeLite")) {

            final TextView upgradeTextView = (TextView) findViewById(R.id.upgradeDetails);
            adView = (AdView) findViewById(R.id.adViewDetails);

            // With the promo code preference on, both the upgrade link and the ad view are hidden
            // and no ad request is made.
            if (promoCodeEnabled) {
                upgradeTextView.setVisibility(View.GONE);
                adView.setVisibility(View.GONE);
            } else {
                upgradeTextView.setOnClickListener(this::onUpgradeClicked);
                adView.b(AdRequestFactory.create());

                // The listener's k callback hides the upgrade link with INVISIBLE, which keeps its
                // layout space, unlike the GONE used above.
                adView.setAdListener(new AdListener() {
                    @Override
                    public void k() {
                        super.k();
                        upgradeTextView.setVisibility(View.INVISIBLE);
                    }
                });
            }
        }
    }

    /**
     * Latitude and longitude are stored as strings via String.valueOf, so a null Double is stored
     * as the text "null".
     */
    public static Intent newIntent(Context context, String name, String reference, int distance, String type, Double latitude, Double longitude) {
        Intent intent = new Intent(context, PlaceDetailsActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("place_name", name);
        bundle.putString("reference", reference);
        bundle.putInt("place_distance", distance);
        bundle.putString("type", type);
        bundle.putString("latitude", String.valueOf(latitude));
        bundle.putString("longitude", String.valueOf(longitude));
        // All fields travel in one nested bundle under "bundle", which onCreate reads back with
        // getBundleExtra and passes unchanged as the fragment arguments.
        intent.putExtra("bundle", bundle);
        return intent;
    }

    @Override
    public void setReviewsTabTag(String tag) {
        reviewsTabTag = tag;
    }

    @Override
    public void addGoogleReviews(List<Review> results) {
        // The cast assumes the fragment registered under reviewsTabTag is a PlaceReviewsFragment;
        // the same holds in showFoursquareTips.
        PlaceReviewsFragment reviewsFragment = (PlaceReviewsFragment) i0().X(reviewsTabTag);
        reviewsFragment.addGoogleReviews(results);
    }

    @Override
    public void showPlaceContact(String mName, String mAddress, Double mRating, Double mPriceTier) {

        // After a recreation the description is not repopulated from here.
        if (savedState == null) {
            descriptionFragment.populateDetails(mName, mAddress, mRating, mPriceTier);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Restores the tags and ID written by onSaveInstanceState, under the same keys.
        if (savedInstanceState != null) {
            reviewsTabTag = savedInstanceState.getString("reviewstab");
            detailsTabTag = savedInstanceState.getString("placeDetailsTab");
            detailsTabId = savedInstanceState.getInt("placeDetailsTabId");
        }
        savedState = savedInstanceState;

        setContentView(R.layout.place_description);

        Bundle bundle = getIntent().getBundleExtra("bundle");

        // Fragments are added only on a fresh start, because after recreation the fragment manager
        // restores them itself and adding again would stack a second copy.
        if (savedInstanceState == null) {

            Fragment fragment;
            if (getResources().getBoolean(R.bool.isTablet)) {
                fragment = new PlaceDetailsInfoFragment();
                fragment.setArguments(bundle);

                FragmentTransaction ft = i0().i();
                ft.q(R.id.descriptionFramePhone, fragment);
                ft.h();
            } else {
                descriptionFragment = new PlaceDescriptionFragment();
                descriptionFragment.setArguments(bundle);
                detailsTabId = descriptionFragment.getId();

                FragmentTransaction ft = i0().i();
                ft.q(R.id.descriptionFramePhone, descriptionFragment);
                ft.h();
                detailsTabTag = descriptionFragment.getTag();
            }
        }
        // The promo flag must be read before setupAds, which branches on it.
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(PlaceDetailsActivity.this);
        promoCodeEnabled = sharedPref.getBoolean("prefPromoCode", false);
        setupAds();
    }

    @Override
    public void onDestroy() {

        // adView is non-null only when setupAds took its lite branch, hence the same check here
        // and in onPause and onResume.
        if (adView != null) {
            adView.a();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
        }
        // Every menu item is reported as handled, not only the home button.
        return (true);
    }

    @Override
    protected void onPause() {

        if (adView != null) {
            adView.c();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        if (adView != null) {
            adView.d();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putString("reviewstab", reviewsTabTag);
        outState.putString("placeDetailsTab", detailsTabTag);
        outState.putInt("placeDetailsTabId", detailsTabId);
    }

    @Override
    public void showFoursquareTips(ArrayList<String> tipText, ArrayList<String> tipUsers, ArrayList<String> tipCreatedTimes) {

        PlaceReviewsFragment reviewsFragment = (PlaceReviewsFragment) i0().X(reviewsTabTag);
        reviewsFragment.showFoursquareTips(tipText, tipUsers, tipCreatedTimes);
    }


}
