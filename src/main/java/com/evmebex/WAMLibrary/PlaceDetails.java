/*
 * Shows one place's details screen. It reads the place bundle from the launching intent and, on a
 * fresh start, puts either a single-pane fragment or a PlaceDetailsFragment into the
 * directionsFrame container; the tablet_single_pane resource decides which. Callers of the tab and
 * update listener methods hand over review lists and detail fields. Reviews go to the reviews
 * fragment found by its stored tag, and details go to the details fragment kept in a field. In the
 * lite package it also shows a banner ad and promo text unless a promo-code preference is set, and
 * it forwards pause, resume and destroy to that ad.
 */
package com.EvmeBex.WAMLibrary;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

import unnamed.AdRequestBuilder;

public class PlaceDetails extends BaseActivity implements
		PlaceDetailsTabListener, PlaceDetailsUpdateListener {

	private AdView adView;
	/**
	 * Fragment tags used to find fragments again: setTab sets reviewsTab, and updateReviews and
	 * addReviews read it. placeName starts empty and is replaced by the bundle's place_name in
	 * onCreate, before the action bar title is set.
	 */
	private String reviewsTab, placeDetailsTab, placeName = "";
	private int placeDetailsTabId;
	private boolean promoCodeEnabled;
	/**
	 * Kept so updateDetails can tell a fresh start (null) from a recreation, after which
	 * detailsFragment is never assigned.
	 */
	private Bundle savedState;
	/**
	 * Assigned only on a fresh start in double-pane mode; stays null in single-pane mode and after
	 * recreation.
	 */
	private PlaceDetailsFragment detailsFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Restores the tags under the same keys onSaveInstanceState writes; missing keys give null
		// strings and 0.
		if(savedInstanceState != null) {

			reviewsTab = savedInstanceState.getString("reviewstab");
			placeDetailsTab = savedInstanceState.getString("placeDetailsTab");
			placeDetailsTabId = savedInstanceState.getInt("placeDetailsTabId");

		}

		savedState = savedInstanceState;
		setContentView(R.layout.activity_place_details);

		// The launching intent must carry a bundle extra named bundle. It is passed whole as the
		// fragment's arguments, so every key the fragment reads comes from there.
		Bundle b = getIntent().getBundleExtra("bundle");
		placeName = b.getString("place_name");

		// Fragments are added only on a fresh start; on recreation the fragment manager brings
		// back the fragment it already held, so no new one is created.
		if(savedInstanceState == null) {

			boolean isTabletMode = getResources().getBoolean(R.bool.tablet_single_pane);

			if(isTabletMode) {
				// Load in single pane view

				Fragment fragment = new PlaceDetailsSinglePaneFragment();
				fragment.setArguments(b);

				FragmentManager fm = getSupportFragmentManager();
				FragmentTransaction ft = fm.beginTransaction();
				ft.replace(R.id.directionsFrame, fragment);
				ft.commit();

			}
			else {
				// Load in double pane view

				detailsFragment = new PlaceDetailsFragment();
				detailsFragment.setArguments(b);

				placeDetailsTabId = detailsFragment.getId();

				FragmentManager fm = getSupportFragmentManager();
				FragmentTransaction ft = fm.beginTransaction();
				ft.replace(R.id.directionsFrame, detailsFragment);
				ft.commit();

				placeDetailsTab = detailsFragment.getTag();

			}

		}

		// Must be read before setupAds, which decides on this flag.
		promoCodeEnabled = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("prefPromoCode", false);

		setupAds();
		setupActionBar();

	}

	/**
	 *	Sets up the ads and promo code text, if applicable
	 */

	private void setupAds() {

		// Ads and promo text exist only for the lite package name. In any other package adView
		// stays null, and the lifecycle methods check for that before using it.
		if(getPackageName().contentEquals("app.EvmeBex.WorldAroundMeLite")) {

			TextView promoText = (TextView)findViewById(R.id.promoTextView);
			adView = (AdView)findViewById(R.id.adView);

			// With the promo code on, both views are hidden and no ad is requested. Otherwise the
			// promo text gets a click handler, an ad request is sent, and the ad listener is given
			// promoText along with the activity.
			if(promoCodeEnabled) {

				promoText.setVisibility(View.GONE);
				adView.setVisibility(View.GONE);

			} else {

				promoText.setOnClickListener(new PlaceDetailsPromoClickListener(this));

				adView.loadAd(AdRequestBuilder.build());

				adView.setAdListener(new PlaceDetailsAdListener(this, promoText));

			}

		}

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Keys must match the ones read at the start of onCreate; reviewstab is lower-case in both
		// places.
		outState.putString("reviewstab", reviewsTab);
		outState.putString("placeDetailsTab", placeDetailsTab);
		outState.putInt("placeDetailsTabId", placeDetailsTabId);

	}

	@Override
	protected void onPause() {
		// adView is only set in the lite package, so the null check covers the other packages.
		if(adView != null)
			adView.pause();
		super.onPause();
	}

	@Override
	public void onDestroy() {
		if(adView != null)
			adView.destroy();
		super.onDestroy();
	}

	@Override
	public void onResume() {
		// The ad is resumed after super, the reverse of onPause, which pauses it before super.
		super.onResume();
		if(adView != null)
			adView.resume();	
	}

	/**
	 * Sets up the action bar with the name of the place.
	 */
	private void setupActionBar() {

		ActionBar actionBar = b();
		if (actionBar != null) {
			actionBar.a(placeName);
			actionBar.c(true);
		}

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// handle up navigation
		case android.R.id.home:
			onBackPressed();
			break;
		default:
			break;
		}
		// Returns true for every item, not only home, so each selection counts as handled here.
		return true;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void setTab(String tabName) {
		// Records the tag of the reviews fragment. Until this is called, reviewsTab is null or the
		// restored value, and the review lookups below depend on it.
		reviewsTab = tabName;
	}

	@Override
	public void updateReviews(ArrayList<String> authorNames, ArrayList<String> times, ArrayList<String> texts) {

		// Looks the reviews fragment up by the stored tag on each call instead of holding a
		// reference, so it gets whatever fragment is attached under that tag now.
		ReviewsFragment reviews = (ReviewsFragment)getSupportFragmentManager().findFragmentByTag(reviewsTab);
		reviews.updateReviews(authorNames, times, texts);

	}
	@Override
	public void addReviews(ArrayList<String> authorNames, ArrayList<String> times, ArrayList<String> texts) {

		ReviewsFragment reviews = (ReviewsFragment)getSupportFragmentManager().findFragmentByTag(reviewsTab);
		reviews.addReviews(authorNames, times, texts);

	}

	@Override
	public void updateDetails(String name, String address, String phone, String website) {

		// Forwards only on a fresh start, since detailsFragment is assigned only then; after a
		// recreation the update is dropped.
		if(savedState == null) {
			detailsFragment.updateDetails(name, address, phone, website);
		}

	}

}
