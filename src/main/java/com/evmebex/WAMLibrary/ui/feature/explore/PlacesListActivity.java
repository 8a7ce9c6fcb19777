/*
 * Displays the list of nearby places for the place type passed in the launching intent's "type"
 * extra, with a toolbar spinner that switches to the AR or map view of the same type. onCreate
 * resolves the spinner title from that type, builds the toolbar, then sets up ads; the toolbar
 * reads the resolved title and the ads read the promo preference. Place-loading results arrive
 * through the PlacesCallback methods and are handed to the embedded PlacesListFragment, and taps
 * in that fragment come back through onPlaceSelected to open the details screen. The adView field,
 * which this class uses but does not declare, is resumed, paused and destroyed with the activity.
 */
package com.EvmeBex.WAMLibrary.ui.feature.explore;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.NavUtils;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import app.EvmeBex.WorldAroundMe.R;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.EvmeBex.WAMLibrary.ui.adapter.TwoLineArrayAdapter;
import com.EvmeBex.WAMLibrary.ui.base.BaseActivity;
import com.EvmeBex.WAMLibrary.ui.feature.placedetails.PlaceDetailsActivity;
import com.android.volley.VolleyError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import unnamed.AdRequestFactory;
import unnamed.LastLocation;
import unnamed.Log;
import unnamed.NetworkUtils;
import unnamed.PlacesCallback;

public class PlacesListActivity extends BaseActivity implements
        PlacesListFragment.PlaceSelectionListener, PlacesCallback {

    @BindView(R.id.listToolbar)
    Toolbar mToolbar;
    @BindView(R.id.spinnerInToolbar)
    Spinner mToolbarSpinner;
    /**
     * Raw type string from the intent, null until onCreate reads it; it is forwarded unchanged to
     * the AR, map and details screens and to the navigation and item-click tracking events.
     */
    private String placeType = null;
    /**
     * Spinner title derived from placeType by resolveTitleForType; stays null when the type
     * matches none of the known values.
     */
    private String resultsText = null;
    /**
     * Replaced in setupToolbar by the placeResults string array; the spinner listener treats index
     * 0 as AR, 1 as this list and 2 as the map.
     */
    String[] spinnerItems = new String[3];
    private PlacesListFragment placesListFragment;
    private int screenWidthDp;
    private boolean promoCodeEnabled;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.listview);
        ButterKnife.bind(this);
        // The fragment is declared in the layout, so it can only be found after setContentView;
        // the callback methods below depend on this reference.
        placesListFragment = (PlacesListFragment) getSupportFragmentManager()
                .findFragmentById(R.id.placesListFragment);
        Intent intent = getIntent();
        placeType = intent.getStringExtra("type");
        // Must run before setupToolbar, which passes resultsText to the spinner adapter.
        resolveTitleForType();
        setupToolbar();
        screenWidthDp = getResources().getConfiguration().screenWidthDp;
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Read before setupAds, which uses it to decide between the upgrade link and
        // the banner ad.
        promoCodeEnabled = preferences.getBoolean("prefPromoCode", false);
        setupAds();
    }

    private void setupAds() {
        // When isLiteVersion returns false, the ad frame and upgrade link are left exactly as the
        // layout declares them.
        if (isLiteVersion()) {
            final FrameLayout adFrame = (FrameLayout) findViewById(R.id.listAdFrame);
            if (adFrame != null) {
                // Clears whatever the layout placed in the frame before a banner may be added to
                // it.
                adFrame.removeAllViews();
                final TextView upgradeView = (TextView) findViewById(R.id.upgradeList);
                // With a promo code enabled, the upgrade link is hidden and no AdView is created
                // here, so the lifecycle null checks have nothing of this method's to act on.
                if (promoCodeEnabled) {
                    upgradeView.setVisibility(View.GONE);
                } else {
                    upgradeView.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            openUpgradePage(getApplicationContext(), "List");
                        }
                    });
                    adView = new AdView(PlacesListActivity.this);
                    adView.setAdSize(AdSize.SMART_BANNER);
                    adView.setAdUnitId(getString(R.string.ad_unit_id_list));
                    adFrame.addView(adView);
                    adView.loadAd(AdRequestFactory.buildAdRequest());
                    adView.setAdListener(new AdListener() {

                        @Override
                        public void onAdLoaded() {
                            super.onAdLoaded();
                            // INVISIBLE rather than GONE keeps the link's space in the layout
                            // while the loaded banner is shown.
                            upgradeView.setVisibility(View.INVISIBLE);
                            adFrame.setBackgroundColor(getResources().getColor(
                                    R.color.searchAdBackgroundColor));
                        }
                    });
                }
            }
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
        // Puts the spinner back on the list entry, so coming back from the AR or map screen does
        // not leave one of those entries showing.
        mToolbarSpinner.setSelection(1);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = prefs.edit();
        // Records the list as the last view shown; apply writes the preference asynchronously.
        editor.putString("prefsLastView", "prefsLastViewList");
        editor.apply();
    }

    @Override
    protected void onPause() {
        // The ad is paused before the superclass pause, and below it is destroyed before the
        // superclass destroy.
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Only the Up button has behaviour; every item, including unknown ones, is reported as
        // handled by returning true.
        switch (item.getItemId()) {

            case android.R.id.home:
                // Moves to this activity's declared parent in the same task instead of simply
                // finishing.
                NavUtils.navigateUpFromSameTask(this);
                break;

        }
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Applied after super so the fade replaces the default exit animation.
        overridePendingTransition(android.R.anim.fade_in,
                android.R.anim.fade_out);

    }

    private void setupToolbar() {
        setSupportActionBar(mToolbar);
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
            // The title is hidden because the spinner in the toolbar takes its place.
            ab.setDisplayShowTitleEnabled(false);
        }
        spinnerItems = getResources().getStringArray(R.array.placeResults);

        // Passes the three spinner labels together with index 1, the list entry, and the resolved
        // resultsText.
        TwoLineArrayAdapter mSpinnerArrayAdapter = new TwoLineArrayAdapter(this,
                R.layout.actionbar_spinner_title_view, spinnerItems, 1, resultsText);

        mToolbarSpinner.setAdapter(mSpinnerArrayAdapter);

        // The initial entry is the list; if the listener later reports position 1, it starts
        // nothing and only reapplies the fade transition.
        mToolbarSpinner.setSelection(1);
        mToolbarSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                // Example: position 0 opens PlacesARActivity with the same type and fromlistmap
                // set to true, position 2 opens MapsActivity without that flag, and position 1
                // launches nothing.
                if (position == 0) {
                    Intent intent = new Intent(PlacesListActivity.this,
                            PlacesARActivity.class);
                    intent.putExtra("type", placeType);
                    intent.putExtra("fromlistmap", true);
                    // If an instance of the target is already in the task, the activities above it
                    // are finished so switching views does not pile screens up.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    trackEvent("List Navigation Spinner", "ar", placeType);

                } else if (position == 2) {

                    Intent intent = new Intent(PlacesListActivity.this,
                            MapsActivity.class);
                    intent.putExtra("type", placeType);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    trackEvent("List Navigation Spinner", "map", placeType);
                }
                // Runs for every selection, including position 1 when nothing was started.
                overridePendingTransition(android.R.anim.fade_in,
                        android.R.anim.fade_out);
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });

    }

    @Override
    public void onPlaceSelected(String name, String reference, int distance,
                                String latitude, String longitude, Boolean hasPhoto) {
        // The details screen is only opened while connected; offline taps just show a short toast
        // and nothing is tracked.
        if (NetworkUtils.isConnected(this)) {
            // The place values travel in a nested Bundle stored under the "bundle" extra, not as
            // top-level intent extras.
            Bundle result = new Bundle();
            result.putString("place_name", name);
            result.putString("reference", reference);
            result.putInt("place_distance", distance);
            result.putString("type", placeType);
            result.putString("latitude", latitude);
            result.putString("longitude", longitude);
            Intent i = new Intent(this, PlaceDetailsActivity.class);
            i.putExtra("bundle", result);
            startActivity(i);
            trackEvent("list item click", placeType, name);
        } else
            Toast.makeText(this,
                    getResources().getString(R.string.noInternetConnection), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onPlacesUpdated() {
        Log.info("onLoadPlacesSuccess");
        // Load success and failure are both delegated to the fragment, which owns the list
        // display.
        placesListFragment.onPlacesLoaded();
    }

    @Override
    public void onVolleyError(VolleyError error) {
        Log.info("onLoadPlacesError");
        placesListFragment.onPlacesLoadError(error);
    }

    @Override
    public void onErrorMessage(String msg) {
        // Load-more failures are only recorded as an analytics event; nothing is shown to the
        // user.
        trackEvent("Load more places error", "List", msg);
    }

    // Maps the requested place type to the title shown in the toolbar spinner.
    private void resolveTitleForType() {

        // Compares by content; the first matching constant wins, and a type matching none of the
        // branches leaves resultsText null.
        if (placeType.contentEquals(LastLocation.typeEatAndDrink)) {
            resultsText = getResources().getString(R.string.eatAndDrink);
        } else if (placeType.contentEquals(LastLocation.typeRestaurant)) {
            resultsText = getResources().getString(R.string.restaurant);
        } else if (placeType.contentEquals(LastLocation.typeBar)) {
            resultsText = getResources().getString(R.string.bar);
        } else if (placeType.contentEquals(LastLocation.typeCafe)) {
            resultsText = getResources().getString(R.string.cafe);
        } else if (placeType.contentEquals(LastLocation.typeMoney)) {
            resultsText = getResources().getString(R.string.money);
        } else if (placeType.contentEquals(LastLocation.typeBank)) {
            resultsText = getResources().getString(R.string.bank);
        } else if (placeType.contentEquals(LastLocation.typeAtm)) {
            resultsText = getResources().getString(R.string.atm);
        } else if (placeType.contentEquals(LastLocation.typeEnjoy)) {
            resultsText = getResources().getString(R.string.enjoy);
        } else if (placeType.contentEquals(LastLocation.typeMovieTheater)) {
            resultsText = getResources().getString(R.string.movie_theater);
        } else if (placeType.contentEquals(LastLocation.typeMuseum)) {
            resultsText = getResources().getString(R.string.museum);
        } else if (placeType.contentEquals(LastLocation.typeArtGalleries)) {
            resultsText = getResources().getString(R.string.artGalleries);
        } else if (placeType.contentEquals(LastLocation.typePark)) {
            resultsText = getResources().getString(R.string.park);
        } else if (placeType.contentEquals(LastLocation.typeFuel)) {
            resultsText = getResources().getString(R.string.fuel);
        } else if (placeType.contentEquals(LastLocation.typeGas)) {
            resultsText = getResources().getString(R.string.gas);
        } else if (placeType.contentEquals(LastLocation.typeMove)) {
            resultsText = getResources().getString(R.string.move);
        } else if (placeType.contentEquals(LastLocation.typeSubway)) {
            resultsText = getResources().getString(R.string.subway);
        } else if (placeType.contentEquals(LastLocation.typeBusStops)) {
            resultsText = getResources().getString(R.string.busStops);
        } else if (placeType.contentEquals(LastLocation.typeTaxiStands)) {
            resultsText = getResources().getString(R.string.taxiStands);
        } else if (placeType.contentEquals(LastLocation.typeTrainStations)) {
            resultsText = getResources().getString(R.string.trainStations);
        } else if (placeType.contentEquals(LastLocation.typeAirports)) {
            resultsText = getResources().getString(R.string.airports);
        } else if (placeType.contentEquals(LastLocation.typeHealth)) {
            resultsText = getResources().getString(R.string.health);
        } else if (placeType.contentEquals(LastLocation.typeDoctor)) {
            resultsText = getResources().getString(R.string.doctor);
        } else if (placeType.contentEquals(LastLocation.typeDentists)) {
            resultsText = getResources().getString(R.string.dentists);
        } else if (placeType.contentEquals(LastLocation.typeHospitals)) {
            resultsText = getResources().getString(R.string.hospitals);
        } else if (placeType.contentEquals(LastLocation.typePharmacy)) {
            resultsText = getResources().getString(R.string.pharmacy);
        } else if (placeType.contentEquals(LastLocation.typeGym)) {
            resultsText = getResources().getString(R.string.gym);
        } else if (placeType.contentEquals(LastLocation.typeSpa)) {
            resultsText = getResources().getString(R.string.spa);
        } else if (placeType.contentEquals(LastLocation.typeStay)) {
            resultsText = getResources().getString(R.string.stay);
        } else if (placeType.contentEquals(LastLocation.typeLodging)) {
            resultsText = getResources().getString(R.string.lodging);
        } else if (placeType.contentEquals(LastLocation.typeShop)) {
            resultsText = getResources().getString(R.string.shop);
        } else if (placeType.contentEquals(LastLocation.typeShoppingMalls)) {
            resultsText = getResources().getString(R.string.shoppingMalls);
        } else if (placeType.contentEquals(LastLocation.typeConvenienceStores)) {
            resultsText = getResources().getString(R.string.convenienceStores);
        } else if (placeType.contentEquals(LastLocation.typeClothingStore)) {
            resultsText = getResources().getString(R.string.clothing_store);
        } else if (placeType.contentEquals(LastLocation.typeBooks)) {
            resultsText = getResources().getString(R.string.books);
        } else if (placeType.contentEquals(LastLocation.typeShoes)) {
            resultsText = getResources().getString(R.string.shoes);
        } else if (placeType.contentEquals(LastLocation.typePray)) {
            resultsText = getResources().getString(R.string.pray);
        } else if (placeType.contentEquals(LastLocation.typeChurch)) {
            resultsText = getResources().getString(R.string.church);
        } else if (placeType.contentEquals(LastLocation.typeMosque)) {
            resultsText = getResources().getString(R.string.mosque);
        } else if (placeType.contentEquals(LastLocation.typeSynagogue)) {
            resultsText = getResources().getString(R.string.synagogue);
        } else if (placeType.contentEquals(LastLocation.typeTemple)) {
            resultsText = getResources().getString(R.string.temple);
        } else if (placeType.contentEquals("search")) {
            resultsText = LastLocation.searchQuery;
        }
    }
}
