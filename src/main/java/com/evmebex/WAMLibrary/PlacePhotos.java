/*
 * Shows a place's photos in a swipeable pager. It merges Google Places photo references and
 * Foursquare photo URLs from the launching intent into one ordered URL list, with a matching list
 * of attribution strings. The pager adapter and page-change listener are built with this activity,
 * whose package-visible lists they can reach. Images are fetched through a Volley image loader on
 * the shared request queue, with a listener sized from the screen. The action bar shows the
 * position out of the total in a custom title view. In the lite package a banner ad is built in
 * code unless the promo-code preference is set.
 */
package com.EvmeBex.WAMLibrary;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

import unnamed.AdRequestBuilder;
import unnamed.qr;

public class PlacePhotos extends BaseActivity {

	private ArrayList<String> photoReferences = new ArrayList<String>();
	private ArrayList<String> photoAttributes = new ArrayList<String>();
	private ArrayList<String> foursquarePhotos = new ArrayList<String>();
	private ArrayList<String> foursquarePhotoClickers = new ArrayList<String>();
	/**
	 * Bounds of the Foursquare block inside photoUrls: the first index is inclusive and the end
	 * index is exclusive.
	 */
	int firstFoursquareIndex, foursquareEndIndex;
	/**
	 * Parallel lists: photoClickers.get(n) is the attribution for photoUrls.get(n).
	 */
	ArrayList<String> photoUrls = new ArrayList<String>(),
			photoClickers = new ArrayList<String>();
	private qr requestQueue;
	LayoutInflater inflater;
	private ViewPager photoPager;
	PagerAdapter pagerAdapter;
	com.android.volley.toolbox.q imageLoader;
	/**
	 * onCreate extends this with the screen width and the photoreference parameter, so each Google
	 * photo URL is this prefix followed by one reference.
	 */
	private String baseUrl = "https://maps.googleapis.com/maps/api/place/photo?"
			+ "sensor=true" + "&key=" + "YOUR_API_KEY";
	/**
	 * Starts at 1 because the first photo is already showing when the pager opens.
	 */
	int viewedCount = 1;

	private AdView adView;
	private boolean promoCodeEnabled;
	TextView titleView;
	private FrameLayout adContainer;
	/**
	 * Insertion position while photoUrls is built; at the end it equals the total photo count.
	 */
	private int photoIndex = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		a(9);

		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_photos);

		photoPager = (ViewPager) findViewById(R.id.photoPager);

		inflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		DisplayMetrics metrics = getResources().getDisplayMetrics();
		int width = metrics.widthPixels;
		int height = metrics.heightPixels;
		// Bytes for one full-screen image, for example 1080 x 1920 x 4 = 8,294,400; the listener
		// below gets three times that, 24,883,200.
		int memoryCap = width * height * 4;

		// Asks the photo service for images no wider than the screen. For example, width 1080
		// gives a prefix ending in &maxwidth=1080&photoreference=.
		baseUrl += "&maxwidth=" + width + "&photoreference=";

		// Read before setupToolbar, which uses it to decide whether to show promo text and an ad.
		promoCodeEnabled = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("prefPromoCode", false);
		setupToolbar();

		// volley image loading, sized for 3 screen-sized images at 4 bytes per pixel
		requestQueue = RequestQueueProvider.getInstance(getApplicationContext()).getRequestQueue();
		imageLoader = new com.android.volley.toolbox.q(
				requestQueue, new PhotoLoadListener(this, memoryCap * 3));

		Intent intent = getIntent();

		// These extras are read without null checks, so the caller must supply all four lists, and
		// each attribute or clicker list needs at least as many entries as its photo list.
		photoReferences = intent
				.getStringArrayListExtra("photoReferences");

		photoAttributes = intent
				.getStringArrayListExtra("photoAttributes");

		foursquarePhotos = intent
				.getStringArrayListExtra("foursquarePhotos");

		foursquarePhotoClickers = intent
				.getStringArrayListExtra("foursquarePhotoClickers");		

		// the first Google photo comes first, then the Foursquare photos, then the remaining Google photos
		if (photoReferences.size() > 0) {
			// Example: 3 Google references and 2 Foursquare photos give Google 0 at index 0 and
			// Foursquare at 1 and 2 (firstFoursquareIndex 1, foursquareEndIndex 3), then Google 1
			// and 2 at 3 and 4. With no Google photos the Foursquare block starts at 0.
			photoUrls.add(baseUrl + photoReferences.get(0));
			photoClickers.add(photoAttributes.get(0));
			photoIndex++;
		}

		firstFoursquareIndex = photoIndex;

		for (int i = 0; i < foursquarePhotos.size(); i++) {
			// photoIndex always equals the current list size here, so the indexed add appends.
			photoUrls.add(photoIndex, foursquarePhotos.get(i));
			photoClickers.add(photoIndex, foursquarePhotoClickers.get(i));	

			photoIndex++;
		}

		foursquareEndIndex = photoIndex;

		// Starts at 1 because reference 0 was already placed first.
		for (int i = 1; i < photoReferences.size(); i++) {
			photoUrls.add(photoIndex, baseUrl + photoReferences.get(i));
			photoClickers.add(photoIndex, photoAttributes.get(i));	

			photoIndex++;
		}

		// Called after the lists are built so the title shows the final total.
		setupActionBar(photoUrls.size());

		pagerAdapter = new PlacePhotosPagerAdapter(this);

		photoPager.setAdapter(pagerAdapter);
		photoPager.a(new PlacePhotosPageChangeListener(this));

	}

	private void setupToolbar() {

		if(getPackageName().contentEquals("app.EvmeBex.WorldAroundMeLite")) {
			// lite version


			TextView promoTextView = (TextView)findViewById(R.id.photosPromoTextView);

			if(promoCodeEnabled) {

				promoTextView.setVisibility(View.GONE);

			} else {

				promoTextView.setVisibility(View.VISIBLE);
				promoTextView.setOnClickListener(new PlacePhotosPromoClickListener(this));

				// find the FrameLayout that holds the banner
				adContainer = (FrameLayout)findViewById(R.id.adContainer);

				if(adContainer != null) {
					// Clears the container first, because setupToolbar runs again on every
					// configuration change and would otherwise add a second banner.
					adContainer.removeAllViews();

					// Create a banner ad.
					adView = new AdView(this);
					adView.setBackgroundColor(getResources().getColor(R.color.white));
					// Ad Unit ID
					adView.setAdUnitId(getString(R.string.adMobBannerId));

					// SMART_BANNER makes the ad size follow the current screen width, which is why
					// the banner is rebuilt when the configuration changes.
					adView.setAdSize(AdSize.SMART_BANNER);

					// Add the AdView to the view hierarchy.
					adContainer.addView(adView);

					// Create an Ad Request.
					AdRequest adRequest = AdRequestBuilder.build();

					// Start loading the ad in the background.
					adView.loadAd(adRequest);

					// What to do when Ad loads
					adView.setAdListener(new PlacePhotosAdListener(this, promoTextView));
				}

			}


		}

	}

	@Override
	public void onDestroy() {

		if(adView != null)
			adView.destroy();
		super.onDestroy();

	}

	@Override
	protected void onPause() {

		if (adView != null) {
			adView.pause();
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (adView != null)
			adView.resume();

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// The old banner is destroyed before setupToolbar creates a new one for the new
		// configuration and replaces the adView field.
		if(adView != null) {
			adView.destroy();
		}

		setupToolbar();

	}

	@Override
	protected void onStop() {
		// Runs on every stop. viewedCount is not reset here, so each stop reports the running
		// total again.
		super.onStop();

		//track the number of photos viewed
		trackEvent("Photos Viewed", String.valueOf(viewedCount), "", viewedCount);
	}

	/**
	 * Sets up the action bar with a custom title showing the photo count.
	 */
	private void setupActionBar(int maximum) {

		ActionBar actionBar = b();
		actionBar.c(true);
		actionBar.e(true);
		actionBar.d(false);
		actionBar.a(R.layout.custom_title_bar);
		// The title starts at the first photo; for example, 5 photos gives 1, the localized of
		// string, then 5.
		setTitle("1 " + getString(R.string.of) + " " + maximum);
		Drawable icon = getResources().getDrawable(R.drawable.ic_arrow_back_white);
		actionBar.c(icon);

	}

	/**
	 *	Sets the update count number for photo in the activity's action bar 
	 */
	
	private void setTitle(String text) {

		// Finds actionBarTitle in the view the action bar returns, which must contain that id, and
		// keeps it in the package-visible titleView field.
		View v = b().c();
		titleView = (TextView)v.findViewById(R.id.actionBarTitle);
		titleView.setText(text);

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
		return true;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// 0 means no enter animation for the screen shown next, while this one fades out.
		overridePendingTransition(0, android.R.anim.fade_out);
	}

}
