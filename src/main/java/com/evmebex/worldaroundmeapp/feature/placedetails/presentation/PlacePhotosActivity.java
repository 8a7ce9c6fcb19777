/*
 * Shows a place's photos full-screen in a swipeable ViewPager, with a page counter in the action
 * bar. onCreate reads Google photo references and Foursquare photo URLs from the intent and merges
 * them, with their attribution texts, into two parallel lists. It also records the index range
 * that holds the Foursquare entries. PhotoPagerAdapter builds each page from those lists, loads
 * the bitmap through a shared loader and picks a source badge by that range. In the lite version a
 * banner ad is created in code, rebuilt on configuration changes, and driven from the lifecycle
 * methods.
 */
package com.evmebex.worldaroundmeapp.feature.placedetails.presentation;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.preference.PreferenceManager;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.EvmeBex.WorldAroundMe.R;

import com.android.volley.VolleyError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.evmebex.worldaroundmeapp.ui.base.BaseActivity;

import java.util.ArrayList;

import unnamed.AdRequestFactory;
import unnamed.BitmapLoader;
import unnamed.ContextResources;
import unnamed.HtmlText;
import unnamed.NetworkProvider;

public class PlacePhotosActivity extends BaseActivity {

    /**
     * Parallel lists: entry i of photoUrls and of photoAttributions describe the same page, and
     * the adapter's page count comes from photoUrls.
     */
    private ArrayList<String> photoUrls = new ArrayList<>();
    private ArrayList<String> photoAttributions = new ArrayList<>();
    /**
     * Set from getPhotoUrlPrefix when the activity is constructed, then extended in onCreate with
     * the width and reference parameters.
     */
    private String photoUrlPrefix = getPhotoUrlPrefix();

    /**
     * Highest 1-based page number shown so far; starts at 1 for the first page and only grows.
     */
    private int lastViewedPosition = 1;
    /**
     * Together with foursquareendIndex, forms the half-open range [start, end) of Foursquare
     * positions in photoUrls, which decides each page's source badge.
     */
    private int foursquarestartIndex;
    private int foursquareendIndex;
    private int photoCount = 0;
    private boolean promoCodeEnabled;
    private TextView actionBarTitle;
    private PagerAdapter photosAdapter;
    private AdView adView;

    private void onUpgradeClicked(View view) {
        openUpgradeScreen(getApplicationContext(), "Photos");
    }

    private void setupAds() {
        // Everything here runs only when isLiteVersion() is true; otherwise adView stays null.
        if (isLiteVersion()) {
            final TextView upgradeTextView = (TextView) findViewById(R.id.upgradePhotos);
            if (promoCodeEnabled) {
                upgradeTextView.setVisibility(View.GONE);
            } else {
                upgradeTextView.setVisibility(View.VISIBLE);
                upgradeTextView.setOnClickListener(this::onUpgradeClicked);
                // removeAllViews clears any earlier ad before the new AdView is added, so a call
                // from onConfigurationChanged still leaves a single ad in the frame.
                FrameLayout adLayout = (FrameLayout) findViewById(R.id.photosAdFrame);
                if (adLayout != null) {
                    adLayout.removeAllViews();
                    adView = new AdView(this);
                    adView.setBackgroundColor(ContextResources.getColor(this, R.color.Black));
                    adView.setAdUnitId(getString(R.string.ad_unit_id_place_photos));
                    // Unit ID and size are set before the view is attached and the ad request is
                    // sent.
                    adView.setAdSize(AdSize.m);
                    adLayout.addView(adView);
                    adView.b(AdRequestFactory.create());

                    // The k callback hides the upgrade link with INVISIBLE, so its space stays
                    // reserved.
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
    }

    /**
     * The title is a custom layout whose TextView is kept in actionBarTitle for the page listener;
     * it starts as 1 and numPhotos joined by the R.string.of text.
     */
    private void setupActionBar(int numPhotos) {
        ActionBar actionBar = v0();
        if (actionBar != null) {
            actionBar.u(true);
            actionBar.v(true);
            actionBar.w(false);
            actionBar.s(R.layout.actionbar_title_text);
            actionBarTitle = (TextView) actionBar.i().findViewById(R.id.actionbar_title);
            actionBarTitle.setText("1" + " " + getString(R.string.of) + " " + numPhotos);
            actionBar.r(ContextResources.getDrawable(this, R.drawable.actionbar_background_photo));
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Replaces the default exit transition with a fade-out and no enter animation for the
        // screen below.
        overridePendingTransition(0, android.R.anim.fade_out);
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);

        // The old ad view gets a() before setupAds builds a replacement in the same frame.
        if (adView != null) {
            adView.a();
        }
        setupAds();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The action bar overlay feature is passed in before super.onCreate and setContentView
        // run.
        this.E0(Window.FEATURE_ACTION_BAR_OVERLAY);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.place_photos);

        final ViewPager photosPager = (ViewPager) findViewById(R.id.pager);
        // Photos are requested at the screen width in pixels: on a 1080-pixel-wide screen the
        // prefix gains "&maxwidth=1080&photoreference=", and each reference is appended after it.
        final int photoWidth = getResources().getDisplayMetrics().widthPixels;
        photoUrlPrefix = photoUrlPrefix + "&maxwidth=" + photoWidth + "&photoreference=";
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(PlacePhotosActivity.this);
        // Read before setupAds, which branches on it.
        promoCodeEnabled = sharedPref.getBoolean("prefPromoCode", false);

        setupAds();

        final Intent intent = getIntent();

        // The lists are indexed in step, so photoSources needs at least as many entries as
        // photoReferences, and foursquareClickers at least as many as foursquare.
        final ArrayList<String> photoReferences = intent.getStringArrayListExtra("mPhotoReferences");
        final ArrayList<String> photoSources = intent.getStringArrayListExtra("mPhotoAttributes");
        final ArrayList<String> foursquare = intent.getStringArrayListExtra("mFoursquarePhotos");
        final ArrayList<String> foursquareClickers = intent.getStringArrayListExtra("mFoursquarePhotoClickers");

        // First Google photo, then all Foursquare photos, then the remaining Google photos
        if (photoReferences.size() > 0) {
            photoUrls.add(photoUrlPrefix + photoReferences.get(0));
            photoAttributions.add(photoSources.get(0));
            photoCount++;
        }
        // With 3 Google references and 2 Foursquare photos, the order is G0, F0, F1, G1, G2,
        // giving a start of 1 and an end of 3; with no Google photos the Foursquare range starts
        // at 0.
        foursquarestartIndex = photoCount;
        for (int i = 0; i < foursquare.size(); i++) {
            // add(photoCount, …) appends, because photoCount always equals the current list size.
            photoUrls.add(photoCount, foursquare.get(i));
            photoAttributions.add(photoCount, foursquareClickers.get(i));
            photoCount++;
        }
        foursquareendIndex = photoCount;
        for (int i = 1; i < photoReferences.size(); i++) {
            photoUrls.add(photoCount, photoUrlPrefix + photoReferences.get(i));
            photoAttributions.add(photoCount, photoSources.get(i));
            photoCount++;
        }
        // The counter is sized from the merged list, so its total covers both sources.
        setupActionBar(photoUrls.size());

        photosAdapter = new PhotoPagerAdapter(this);
        photosPager.setAdapter(photosAdapter);

        photosPager.c(new ViewPager.OnPageChangeListener() {
            @Override
            @SuppressLint("DefaultLocale")
            public void q(final int position) {
                // ViewPager positions are 0-based, so position 2 of 5 photos shows 3, the of text
                // and 5; the total comes from the adapter's d(), which returns photoUrls.size().
                final int pagePosition = position + 1;
                actionBarTitle.setText(String.format("%d %s %d", pagePosition, PlacePhotosActivity.this.getString(R.string.of), photosAdapter.d()));
                // Keeps the furthest page reached, so swiping back never lowers
                // lastViewedPosition.
                if (pagePosition > lastViewedPosition) {
                    lastViewedPosition = pagePosition;
                }
            }

            @Override
            public void o(final int state) {
            }

            @Override
            public void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {
            }
        });

    }

    @Override
    public void onDestroy() {
        // a() is called only when an ad view was created by setupAds.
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
        // Every menu item is reported as handled.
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
    protected void onResume() {
        super.onResume();

        if (adView != null) {
            adView.d();
        }
    }


    private class PhotoPagerAdapter extends PagerAdapter {
        LayoutInflater inflater;
        private BitmapLoader imageLoader;

        PhotoPagerAdapter(Context context) {

            inflater = LayoutInflater.from(context);
            // The loader comes from NetworkProvider using the application context rather than the
            // activity.
            imageLoader = NetworkProvider.getInstance(context.getApplicationContext()).getBitmapLoader();
        }

        @Override
        public void a(ViewGroup container, int position, Object object) {
            ((ViewPager) container).removeView((RelativeLayout) object);
        }

        @Override
        public int d() {
            return photoUrls.size();
        }

        @Override
        public Object instantiateItem(final ViewGroup container, int position) {

            final View view = inflater.inflate(R.layout.place_photos_item, container, false);

            final ImageView image = (ImageView) view.findViewById(R.id.placeImage);
            final TextView attributionTextView = (TextView) view.findViewById(R.id.placeAttributes);
            final ImageView imageSource = (ImageView) view.findViewById(R.id.imageSource);
            final ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progressBarPhoto);
            // The load is keyed by the page's URL; the image is faded in and the progress bar
            // hidden only when a non-null bitmap arrives, so a null bitmap leaves the spinner
            // showing.
            imageLoader.get(photoUrls.get(position), new BitmapLoader.Callback() {
                @Override
                public void onResponse(BitmapLoader.Response response, boolean isImmediate) {
                    if (response.getBitmap() != null) {
                        image.startAnimation(AnimationUtils.loadAnimation(container.getContext(), android.R.anim.fade_in));
                        image.setImageBitmap((response.getBitmap()));
                        progressBar.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onErrorResponse(VolleyError e) {
                    // A failed load is reported with fixed texts, and the page keeps its progress
                    // bar and empty image.
                    reportError("network error", "Place Photos", "");
                }
            });
            // Attribution text is parsed as HTML and given LinkMovementMethod so its links can be
            // tapped; an empty entry leaves the TextView as inflated.
            if (position < photoAttributions.size()) {
                if (!photoAttributions.get(position).isEmpty()) {
                    CharSequence attributions = HtmlText.fromHtml(photoAttributions.get(position));
                    attributionTextView.setText(attributions);
                    attributionTextView.setMovementMethod(LinkMovementMethod.getInstance());
                }
            }
            // Positions inside the Foursquare range get the Foursquare badge; all others are
            // Google photos and get the Google badge.
            if (position >= foursquarestartIndex && position < foursquareendIndex) {
                imageSource.setImageResource(R.drawable.foursquare_white);
            } else {
                imageSource.setImageResource(R.drawable.google_white);
            }

            ((ViewPager) container).addView(view);

            // The page view itself serves as the key object, which isViewFromObject matches by
            // identity.
            return view;
        }

        @Override
        public boolean isViewFromObject(View v, Object o) {
            return v == (View) o;
        }


    }

    /**
     * Returns the base photo request URL with its key parameter; onCreate appends the width and
     * reference parameters to it.
     */
    private String getPhotoUrlPrefix() {
        return "https://maps.googleapis.com/maps/api/place/photo?key=YOUR_API_KEY";
    }
}
