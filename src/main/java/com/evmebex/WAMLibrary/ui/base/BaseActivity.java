/*
 * Base activity that sets the recent-apps appearance, restores the shared last-search state kept
 * in LastLocation after the process is recreated, and wires Google Analytics and the lite build's
 * ad banner into the lifecycle. onCreate restores the location state, fetches the application
 * tracker, builds the place-type query table and reads the promo-code preference, all before
 * subclasses run their own setup. onSaveInstanceState writes the LastLocation fields that
 * restoreLocation reads back. Subclasses call setupAdBanner after their layout is set, and use
 * trackEvent, trackTiming, formatDistance and getPlaceQuery as helpers.
 */
package com.EvmeBex.WAMLibrary.ui.base;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.DrawableRes;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import app.EvmeBex.WorldAroundMe.R;

import com.EvmeBex.WAMLibrary.Application.WamLibraryApplication;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;

import unnamed.AdRequestFactory;
import unnamed.DistanceFormatter;
import unnamed.LastLocation;
import unnamed.Log;

public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Sentinel meaning no event value: an event sent with -100 goes out without a value, so -100
     * itself can never be reported as a value.
     */
    private static final long NO_VALUE = -100;
    /**
     * Bundle keys shared by onSaveInstanceState and restoreLocation; both sides must use the same
     * four keys.
     */
    private static final String KEY_LOCATION = "location";
    private static final String KEY_SEARCH_QUERY = "searchquery";
    private static final String KEY_PLACES_URL = "placesurl";
    private static final String KEY_COUNTRY_CODE = "countrycode";
    /**
     * Maps LastLocation place-type constants to free-text search strings; it is filled in onCreate
     * and is null before that.
     */
    private HashMap<String, String> placeTypeQueries;
    /**
     * Read once in onCreate, so a preference change takes effect on the next creation.
     */
    private boolean promoCodeActive;

    /**
     * Stays null unless setupAdBanner runs in the lite build, which is why every lifecycle call on
     * it is guarded.
     */
    protected AdView adView;
    /**
     * Fetched in onCreate; each sender fetches it again if it is still null.
     */
    private Tracker tracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Update the color for Lollipop or newer
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Bitmap icon = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
            ActivityManager.TaskDescription taskDesc = new ActivityManager.TaskDescription(
                    getString(R.string.app_name), icon, ContextCompat.getColor(this, R.color.titleBar));
            setTaskDescription(taskDesc);
        }
        restoreLocation(savedInstanceState);
        tracker = ((WamLibraryApplication) getApplication()).getDefaultTracker();
        initPlaceTypeQueries();
        promoCodeActive = PreferenceManager.getDefaultSharedPreferences(this)
                .getBoolean("prefPromoCode",false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for every item, so even items not handled here are treated as consumed.
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return true;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Google Analytics
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (adView!=null) {
            adView.resume();
        }
    }

    @Override
    protected void onPause() {
        // Paused before super.onPause, the reverse of onResume, where the ad resumes after
        // super.onResume.
        if (adView!=null) {
            adView.pause();
        }
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Google Analytics
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }

    @Override
    protected void onDestroy() {
        Log.trace("onDestroy");
        if (adView!=null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Log.trace("onSaveInstanceState");
        // Nothing is saved when there is no location, so a later restore sets the location and
        // country code to null and the query and URL to empty strings.
        Location location = LastLocation.getLocation();
        if (location != null) {
            outState.putParcelable(KEY_LOCATION, location);
            outState.putString(KEY_SEARCH_QUERY, LastLocation.searchQuery);
            outState.putString(KEY_PLACES_URL, LastLocation.lastRequestUrl);
            outState.putString(KEY_COUNTRY_CODE, LastLocation.countryCode);
            Log.debug("Location saved");
        }
    }

    /**
     * Restores only when LastLocation holds no location, as after the process was recreated, and
     * only from a saved bundle; otherwise the static values already present are kept. A missing
     * query or URL becomes an empty string, while a missing country code stays null.
     */
    private void restoreLocation(Bundle savedInstanceState) {
        // Get current location
        if (LastLocation.getLocation() == null) {
            Log.debug("location null");
            // Check if there is a saved location instance data to restore from.
            if (savedInstanceState != null) {
                Log.debug("savedInstanceState not null");
                LastLocation.setLocation((Location) savedInstanceState.getParcelable(KEY_LOCATION));
                LastLocation.searchQuery = savedInstanceState.getString(KEY_SEARCH_QUERY);
                LastLocation.lastRequestUrl = savedInstanceState.getString(KEY_PLACES_URL);
                LastLocation.countryCode = savedInstanceState.getString(KEY_COUNTRY_CODE);
                if (LastLocation.searchQuery == null) LastLocation.searchQuery = "";
                if (LastLocation.lastRequestUrl == null) LastLocation.lastRequestUrl = "";
            }
        }
    }

    protected void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    protected Bitmap loadBitmap(@DrawableRes int iconId) {
        return BitmapFactory.decodeResource(getResources(), iconId);
    }

    /**
     * Acts only in the lite package and needs layout_upgrade_banner and adview in the current
     * layout, so call it after setting the content view. With the promo code active, both views
     * are hidden; otherwise the upgrade banner opens the store page and an ad is requested.
     */
    protected void setupAdBanner(final String source) {
        if (isLiteVersion()) {
            final TextView view = (TextView) findViewById(R.id.layout_upgrade_banner);
            adView = (AdView) findViewById(R.id.adview);

            // Check if promo code is active
            if (promoCodeActive) {
                view.setVisibility(View.GONE);
                adView.setVisibility(View.GONE);
            } else {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openUpgradePage(getApplicationContext(), source);
                    }
                });

                // Request for ads.
                adView.loadAd(AdRequestFactory.buildAdRequest());
                adView.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                        // Once an ad loads, the upgrade banner becomes INVISIBLE, which hides it
                        // but keeps its layout space.
                        view.setVisibility(View.INVISIBLE);
                    }
                });
            }
        }
    }

    /**
     * The overloads without a nonInteraction argument send events marked as non-interaction, and
     * those without a value pass NO_VALUE.
     */
    protected void trackEvent(String category, String action, String label, long quickAmount) {
        sendEvent(category, action, label, quickAmount, true);
    }

    protected void trackEvent(String category, String action, String label) {
        sendEvent(category, action, label, NO_VALUE, true);
    }

    protected void trackEvent(String category, String action, String label, long quickAmount, boolean nonInteraction) {
        sendEvent(category, action, label, quickAmount, nonInteraction);
    }

    protected void trackEvent(String category, String action, String label, boolean nonInteraction) {
        sendEvent(category, action, label, NO_VALUE, nonInteraction);
    }

    /**
     * Chooses between two builders so that a NO_VALUE amount leaves out the value field; for
     * example, trackEvent("Banner Upgrade", "Click", source) sends only category, action, label
     * and the non-interaction flag.
     */
    private void sendEvent(String category, String action, String label, long quickAmount, boolean nonInteraction) {
        if (tracker == null) tracker = ((WamLibraryApplication) getApplication()).getDefaultTracker();
        if (quickAmount == NO_VALUE) {
            tracker.send(new HitBuilders.EventBuilder()
                    .setCategory(category)
                    .setAction(action)
                    .setLabel(label)
                    .setNonInteraction(nonInteraction)
                    .build());
        } else {
            tracker.send(new HitBuilders.EventBuilder()
                    .setCategory(category)
                    .setAction(action)
                    .setLabel(label)
                    .setValue(quickAmount)
                    .setNonInteraction(nonInteraction)
                    .build());
        }
    }

    public void trackCustomDimension(int index, String label) {
        if (tracker == null) {
            tracker = ((WamLibraryApplication) getApplication()).getDefaultTracker();
        }
        // Sends the custom dimension on its own screen-view hit.
        tracker.send(new HitBuilders.AppViewBuilder()
                .setCustomDimension(index, label)
                .build());
    }

    protected void trackTiming(String category, String name, String label, long quickAmount) {
        // Timing hits always carry quickAmount as given, with no NO_VALUE check.
        if (tracker == null) tracker = ((WamLibraryApplication) getApplication()).getDefaultTracker();
        // Build and send timing.
        tracker.send(new HitBuilders.TimingBuilder()
                .setCategory(category)
                .setVariable(name)
                .setLabel(label)
                .setValue(quickAmount)
                .build());
    }

    protected boolean isLiteVersion() {
        // Exact package-name match; in any other package, both this and isFullVersion return
        // false.
        return (getPackageName().contentEquals("app.EvmeBex.WorldAroundMeLite"));
    }

    protected boolean isFullVersion() {
        return (getPackageName().contentEquals("app.EvmeBex.WorldAroundMe"));
    }

    protected void openUpgradePage(Context context, String source) {
        final Intent intent = new Intent(Intent.ACTION_VIEW);
        // Store link to the full package, with a referrer tag naming the lite upgrade as the
        // source.
        intent.setData(Uri.parse("market://details?"+"id=app.EvmeBex.WorldAroundMe"+
                "&referrer=utm_source%3DWAMLiteUpgrade"));
        // Checks for a handler first, since startActivity with no matching activity would throw;
        // the outcome is tracked either way, with the caller's source as the label.
        if (canResolveIntent(context, intent)) {
            startActivity(intent);
            // Analytics
            trackEvent("Banner Upgrade", "Click", source);
        } else {
            Toast.makeText(context, getString(R.string.googlePlayNotFound), Toast.LENGTH_SHORT).show();
            // Analytics
            trackEvent("Banner Upgrade", "Google Play not installed", source);
        }
    }

    private void initPlaceTypeQueries() {
        placeTypeQueries = new HashMap<>();
        // Keys ending in _ALL map to a combined query of their subtypes; for example,
        // TYPE_BANKING_ALL gives "banks+atm".
        placeTypeQueries.put(LastLocation.TYPE_FOOD_ALL, "restaurants + bars + cafes + food");
        placeTypeQueries.put(LastLocation.TYPE_RESTAURANTS, "restaurants + food");
        placeTypeQueries.put(LastLocation.TYPE_BARS, "bars");
        placeTypeQueries.put(LastLocation.TYPE_CAFES, "cafes");
        placeTypeQueries.put(LastLocation.TYPE_BANKING_ALL, "banks+atm");
        placeTypeQueries.put(LastLocation.TYPE_BANKS, "banks");
        placeTypeQueries.put(LastLocation.TYPE_ATM, "atm");
        placeTypeQueries.put(LastLocation.TYPE_ENTERTAINMENT_ALL, "museums+movie theaters+parks+art galleries");
        placeTypeQueries.put(LastLocation.TYPE_PARKS, "parks");
        placeTypeQueries.put(LastLocation.TYPE_MOVIE_THEATERS, "movie theaters");
        placeTypeQueries.put(LastLocation.TYPE_MUSEUMS, "museums");
        placeTypeQueries.put(LastLocation.TYPE_ART_GALLERIES, "art galleries");
        placeTypeQueries.put(LastLocation.TYPE_GAS_STATIONS_ALL, "gas station");
        placeTypeQueries.put(LastLocation.TYPE_GAS_STATIONS, "gas station");
        placeTypeQueries.put(LastLocation.TYPE_TRANSPORT_ALL, "subway+metro+bus stops+taxi stands+train stations+airports");
        placeTypeQueries.put(LastLocation.TYPE_SUBWAY, "subway");
        placeTypeQueries.put(LastLocation.TYPE_BUS_STOPS, "bus stops");
        placeTypeQueries.put(LastLocation.TYPE_TAXI, "taxi");
        placeTypeQueries.put(LastLocation.TYPE_TRAINS, "trains");
        placeTypeQueries.put(LastLocation.TYPE_AIRPORTS, "airport");
        placeTypeQueries.put(LastLocation.TYPE_HEALTH_ALL, "doctors + dentists + hospitals + pharmacies + gym + spa");
        placeTypeQueries.put(LastLocation.TYPE_DOCTORS, "doctors");
        placeTypeQueries.put(LastLocation.TYPE_DENTISTS, "dentists");
        placeTypeQueries.put(LastLocation.TYPE_HOSPITALS, "hospitals");
        placeTypeQueries.put(LastLocation.TYPE_PHARMACIES, "pharmacies");
        placeTypeQueries.put(LastLocation.TYPE_GYM, "gym");
        placeTypeQueries.put(LastLocation.TYPE_SPA, "spa");
        placeTypeQueries.put(LastLocation.TYPE_LODGING_ALL, "hotels + hostels + lodging");
        placeTypeQueries.put(LastLocation.TYPE_HOTELS, "hotels");
        placeTypeQueries.put(LastLocation.TYPE_SHOPPING_ALL, "shopping malls + grocery + supermarket + clothing + retail + books + shoes");
        placeTypeQueries.put(LastLocation.TYPE_SHOPPING_MALLS, "shopping malls");
        placeTypeQueries.put(LastLocation.TYPE_GROCERY, "grocery + supermarket");
        placeTypeQueries.put(LastLocation.TYPE_CLOTHING, "clothing");
        placeTypeQueries.put(LastLocation.TYPE_BOOKS, "buy books");
        placeTypeQueries.put(LastLocation.TYPE_SHOES, "buy shoes");
        placeTypeQueries.put(LastLocation.TYPE_WORSHIP_ALL, "pray + church + mosque + synagogue + temple");
        placeTypeQueries.put(LastLocation.TYPE_CHURCH, "church");
        placeTypeQueries.put(LastLocation.TYPE_MOSQUE, "mosque");
        placeTypeQueries.put(LastLocation.TYPE_SYNAGOGUE, "synagogue");
        placeTypeQueries.put(LastLocation.TYPE_TEMPLE, "temple");
    }

    public String getPlaceQuery(String placeType) {
        // Returns null for an unknown type, and also when called before onCreate has built the
        // table.
        return placeTypeQueries != null ? placeTypeQueries.get(placeType) : null;
    }

    protected String formatDistance(int distance, String units) {
        // Only the exact string "mi" selects miles and yards; any other unit string falls through
        // to kilometres and meters. units must be non-null.
        if (units.contentEquals("mi")) {
            // Miles, yards
            return DistanceFormatter.formatImperialDistance(distance, getString(R.string.mi), getString(R.string.yd));
        } else {
            // Kilometers, meters
            return DistanceFormatter.formatMetricDistance(distance, getString(R.string.km), getString(R.string.m));
        }
    }

    protected boolean canResolveIntent(Context context, Intent intent) {
        PackageManager packageManager = context.getPackageManager();
        // MATCH_DEFAULT_ONLY limits matches to activities that accept CATEGORY_DEFAULT, the ones
        // an implicit startActivity can launch; zero matches gives false.
        return packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).size() > 0;
    }
}
