/*
 * Shows a place's photos full screen in a swipeable pager, mixing Google place photos and
 * Foursquare photos passed as string lists in the intent. Each Google reference becomes a photo
 * request URL sized to the screen width. The list is ordered as the first Google photo, then all
 * Foursquare photos, then the remaining Google ones. Images are fetched through Volley's
 * ImageLoader with an in-memory bitmap cache sized from the screen, and the action bar shows "n of
 * total" as pages change. In the Lite package an upgrade prompt and, when the layout allows, a
 * banner ad are shown; on stop the furthest photo reached is logged.
 */
package com.EvmeBex.WAMLibrary.ui.feature.placedetails;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.util.LruCache;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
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

import app.EvmeBex.WorldAroundMe.R;

import com.EvmeBex.WAMLibrary.ui.base.BaseActivity;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

import unnamed.AdRequestFactory;
import unnamed.VolleySingleton;

public class PlacePhotosActivity extends BaseActivity {

    /**
     * One-based number of the furthest page reached, not the current one; it is reported in
     * onStop.
     */
    private int currentPhotoPosition = 1;
    private TextView titleView;
    private AdView adView;
    /**
     * Start of the half-open range [start, end) of Foursquare photos in photoUrls; the adapter
     * picks the source icon with it.
     */
    private int foursquarePhotosStart;
    private int foursquarePhotosEnd;
    private boolean promoCodeEnabled;
    /**
     * photoUrls and photoAttributions are parallel: the same index gives a photo and its
     * attribution.
     */
    private ArrayList<String> photoUrls = new ArrayList<>();
    private ArrayList<String> photoAttributions = new ArrayList<>();
    /**
     * onCreate appends the screen width and the photoreference parameter name, so each Google URL
     * is this prefix followed by a reference.
     */
    private String photoUrlPrefix = "https://maps.googleapis.com/maps/api/place/photo?sensor=true" +
        "&key=YOUR_API_KEY";
    private LayoutInflater inflater;
    private int photoCount = 0;
    private ImageLoader imageLoader;
    private PhotosPagerAdapter photosAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Requested before super.onCreate and setContentView, since window features must be set
        // before any content exists.
        supportRequestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.place_photos);

        ViewPager photosPager = (ViewPager) findViewById(R.id.pager);
        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        // Bytes for one screen of 4-byte pixels, e.g. 1080 x 1920 x 4 = 8,294,400.
        int currentMemory = (displayMetrics.widthPixels * displayMetrics.heightPixels * 4);
        photoUrlPrefix += "&maxwidth=" + displayMetrics.widthPixels + "&photoreference=";

        // Read before setupAds, which depends on it.
        promoCodeEnabled = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("prefPromoCode", false);
        setupAds();

        RequestQueue mRequestQueue = VolleySingleton.getInstance(this.getApplicationContext()).getRequestQueue();
        // The cache limit is three screens' worth of bytes, about 24.9 MB for a 1080 x 1920
        // screen; BitmapCache measures its entries in bytes as well.
        imageLoader = new ImageLoader(mRequestQueue, new BitmapCache(currentMemory * 3));

        Intent intent = getIntent();
        // All four lists must be present. The attributes list must be at least as long as the
        // references, and the Foursquare clickers at least as long as the Foursquare photos.
        ArrayList<String> arrayPhotoReferences = intent.getStringArrayListExtra("mPhotoReferences");
        ArrayList<String> arrayPhotoAttributes = intent.getStringArrayListExtra("mPhotoAttributes");
        ArrayList<String> arrayFoursquarePhotos = intent.getStringArrayListExtra("mFoursquarePhotos");
        ArrayList<String> arrayFoursquarePhotoClickers = intent.getStringArrayListExtra("mFoursquarePhotoClickers");

        // Example: Google refs G0, G1, G2 and Foursquare photos F0, F1 give G0, F0, F1, G1, G2,
        // with start 1 and end 3; with no Google refs, start is 0.
        if (arrayPhotoReferences.size() > 0) {
            photoUrls.add(photoUrlPrefix + arrayPhotoReferences.get(0));
            photoAttributions.add(arrayPhotoAttributes.get(0));
            photoCount++;
        }

        foursquarePhotosStart = photoCount;

        for (int i = 0; i < arrayFoursquarePhotos.size(); i++) {
            // Inserting at photoCount appends, since photoCount equals the list size throughout.
            photoUrls.add(photoCount, arrayFoursquarePhotos.get(i));
            photoAttributions.add(photoCount, arrayFoursquarePhotoClickers.get(i));
            photoCount++;
        }

        foursquarePhotosEnd = photoCount;

        for (int i = 1; i < arrayPhotoReferences.size(); i++) {
            photoUrls.add(photoCount, photoUrlPrefix + arrayPhotoReferences.get(i));
            photoAttributions.add(photoCount, arrayPhotoAttributes.get(i));
            photoCount++;
        }

        // Also sets titleView, which onPageSelected uses, so it must run before the pager can
        // report a page.
        setupActionBar(photoUrls.size());
        photosAdapter = new PhotosPagerAdapter();
        photosPager.setAdapter(photosAdapter);
        photosPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Not interested
            }

            @Override
            public void onPageSelected(int position) {
                titleView.setText(String.format("%d %s %d", position + 1, getString(R.string.of), photosAdapter.getCount()));
                // Keeps the maximum, e.g. moving to page 4 and then back to 2 leaves 4.
                if (position + 1 > currentPhotoPosition) {
                    currentPhotoPosition = position + 1;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Not interested
            }
        });
    }

    private void setupAds() {
        if (getPackageName().contentEquals("app.EvmeBex.WorldAroundMeLite")) {
            final TextView upgradeView = (TextView)findViewById(R.id.upgradePhotos);

            // With the promo code only the prompt is hidden, and no ad is built.
            if (promoCodeEnabled) {
                upgradeView.setVisibility(View.GONE);
            } else {
                upgradeView.setVisibility(View.VISIBLE);
                upgradeView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openUpgradePage(getApplicationContext(), "Photos");
                    }
                });

                // An ad view is built only when the layout has this frame. Otherwise adView stays
                // null.
                FrameLayout frame = (FrameLayout)findViewById(R.id.photosAdFrame);

                if(frame != null) {
                    // Clears any ad view left from an earlier call, so rebuilding after a
                    // configuration change does not stack banners.
                    frame.removeAllViews();
                    adView = new AdView(this);
                    adView.setBackgroundColor(getResources().getColor(R.color.Black));
                    adView.setAdUnitId(getString(R.string.ad_unit_id_place_photos));
                    adView.setAdSize(AdSize.SMART_BANNER);
                    frame.addView(adView);

                    AdRequest adRequest = AdRequestFactory.buildAdRequest();
                    adView.loadAd(adRequest);
                    adView.setAdListener(new AdListener() {
                        @Override
                        public void onAdLoaded() {
                            super.onAdLoaded();
                            // INVISIBLE keeps the prompt's space once an ad is shown.
                            upgradeView.setVisibility(View.INVISIBLE);
                        }
                    });
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        if (adView != null) adView.destroy();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        if (adView != null) adView.pause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (adView != null) adView.resume();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Drops the old ad before setupAds builds a new one in the current layout.
        if (adView != null) adView.destroy();
        setupAds();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Logs the furthest page both as the label text and as the event value.
        trackEvent("Photos Viewed", String.valueOf(currentPhotoPosition), "",
                currentPhotoPosition);
    }

    private void setupActionBar(int photoCount) {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setCustomView(R.layout.actionbar_title_text);
        String title = "1 " + this.getString(R.string.of) + " " + photoCount;
        setTitleText(title);
        actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.actionbar_background_photo));
    }

    private void setTitleText(String titleText) {
        // Reads the custom view set in setupActionBar, so it works only after that view is set.
        final View actionBarLayout = getSupportActionBar().getCustomView();
        titleView = (TextView) actionBarLayout.findViewById(R.id.actionbar_title);
        titleView.setText(titleText);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // This screen fades out, and the returning screen has no enter animation.
        overridePendingTransition(0, android.R.anim.fade_out);
    }

    /**
     * LRU cache of decoded bitmaps keyed by request URL, with its limit counted in bytes.
     */
    public class BitmapCache extends LruCache<Object, Object> implements ImageLoader.ImageCache {

        public BitmapCache(int maxSize) {
            super(maxSize);
        }

        @Override
        protected int sizeOf(Object key, Object value) {
            Bitmap bitmap = (Bitmap) value;
            // Bytes held by the bitmap, e.g. 1080 pixels wide at 4 bytes each and 720 rows high
            // gives 4320 x 720 = 3,110,400.
            return bitmap.getRowBytes() * bitmap.getHeight();
        }

        @Override
        public Bitmap getBitmap(String url) {
            return (Bitmap) get(url);
        }

        @Override
        public void putBitmap(String url, Bitmap bitmap) {
            put(url, bitmap);
        }
    }

    public class PhotosPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return photoUrls.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // Each page's key object is its own item view.
            return view == (View)o;
        }

        @Override
        public Object instantiateItem(final ViewGroup container, final int position) {
            View itemView = inflater.inflate(R.layout.place_photos_item, container, false);
            final ImageView placeImage = (ImageView) itemView.findViewById(R.id.placeImage);
            final TextView attributesView = (TextView) itemView.findViewById(R.id.placeAttributes);
            final ImageView sourceView = (ImageView) itemView.findViewById(R.id.imageSource);
            final ProgressBar progressBar = (ProgressBar) itemView.findViewById(R.id.progressBarPhoto);

            // The listener may first be called with no bitmap while the request runs; the null
            // check skips that call, and the progress bar stays until a bitmap arrives.
            imageLoader.get(photoUrls.get(position), new ImageLoader.ImageListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    // On error only an event is logged, and the progress bar stays visible.
                    trackEvent("network error", "Place Photos", "");
                }

                @Override
                public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                    if (response.getBitmap() != null) {
                        placeImage.startAnimation(AnimationUtils.loadAnimation(container.getContext(), android.R.anim.fade_in));
                        placeImage.setImageBitmap(response.getBitmap());
                        progressBar.setVisibility(View.GONE);
                    }
                }
            });

            // An empty attribution leaves the text view as inflated; links in an HTML attribution
            // are made clickable.
            if (position < photoAttributions.size()) {
                if (!photoAttributions.get(position).isEmpty()) {
                    attributesView.setText(Html.fromHtml(photoAttributions.get(position)));
                    attributesView.setMovementMethod(LinkMovementMethod.getInstance());
                }
            }
            else {
                attributesView.setText("From");
            }

            // Uses the half-open range from onCreate, e.g. start 1 and end 3 mark positions 1 and
            // 2 as Foursquare.
            boolean isFoursquarePhoto = position >= foursquarePhotosStart && position < foursquarePhotosEnd;
            if (isFoursquarePhoto) {
                sourceView.setImageResource(R.drawable.foursquare_white);
            }
            else {
                sourceView.setImageResource(R.drawable.google_white);
            }

            ((ViewPager) container).addView(itemView);
            // The view has been added to the pager and is returned as the page key that
            // isViewFromObject matches.
            return itemView;
        }

        /**
         * Removes the page's view; the cast requires the item layout's root to be a
         * RelativeLayout.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager) container).removeView((RelativeLayout) object);
        }
    }
}
