/*
 * Shared base for the app's activities. On creation it sets the recents-screen task entry, caches
 * the application's analytics tracker, picks the places content URI by comparing the package name
 * with the full and lite package names, and fills a map from category keys to search labels.
 * Subclasses send analytics through the trackEvent, trackTiming and trackCustomDimension helpers.
 * Each of these uses the cached tracker and fetches it again from the application if it is still
 * null. onStart and onStop report the activity's start and stop to Google Analytics. The other
 * methods turn place types, distances, locales and dp values into display strings, URL parameters
 * or pixels, or open the upgrade page after checking that something can handle the link.
 */
package com.EvmeBex.WAMLibrary;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.widget.Toast;

import com.EvmeBex.WAMLibrary.Application.WamLibraryApplication;
import com.EvmeBex.WAMLibrary.providers.PlacesProvider;
import com.EvmeBex.WAMLibrary.providers.PlacesProviderLite;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;
import java.util.Locale;

import unnamed.DistanceFormatter;
import unnamed.LastLocation;

/**
 * The suppression covers the deprecated calls used below, such as Resources.getColor(int),
 * HitBuilders.AppViewBuilder and Configuration.locale.
 */
@SuppressWarnings("deprecation")
public class BaseActivity extends AppCompatActivity {

    /**
     * Holds the simple name of the runtime class, so in a subclass such as Help it is that
     * subclass's name, not BaseActivity.
     */
    private final String className = this.getClass().getSimpleName();

    /**
     * Maps LastLocation category keys to the search label text for each category. It is null until
     * onCreate has run setupToolbar, and getCategoryLabel checks for that.
     */
    private HashMap<String, String> categoryLabels;
    /**
     * Set from the application in onCreate. Every send helper fetches it again if it is still
     * null.
     */
    private Tracker tracker;
    /**
     * Static, so one value is shared by every activity in the process. Each onCreate overwrites it
     * only when the package name matches the full or lite name. Otherwise the previous value
     * stays, and that value is null if no activity ever matched.
     */
    protected static Uri placesUri;
    /**
     * Sentinel meaning "no event value". sendEvent leaves out setValue when customValue equals it,
     * so a real value of -100 can never be sent as an event value.
     */
    private static final long DEFAULT_VALUE = -100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Task descriptions exist only from API 21 (LOLLIPOP). On older devices the recents entry
        // keeps its defaults.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Bitmap icon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_action_place);
            // The label, icon and primary colour set how this task's card looks in the recents
            // screen.
            setTaskDescription(new ActivityManager.TaskDescription(
                    getString(R.string.app_label),
                    icon,
                    getResources().getColor(R.color.theme_primary_700)));
        }

        // The cast needs WamLibraryApplication to be the application class declared for the app.
        // If it is not, the cast throws ClassCastException.
        final WamLibraryApplication application = (WamLibraryApplication) getApplication();
        tracker = application.getDefaultTracker();

        //get places uri
        if (isFullApp()){
            // The packages are matched exactly. The full package selects the full provider's URI
            // and the lite package selects the lite provider's. Any other name, including one with
            // an added suffix, leaves placesUri unchanged.
            placesUri = PlacesProvider.CONTENT_URI;
        }
        else if (isLiteApp()){
            placesUri = PlacesProviderLite.CONTENT_URI;
        }

        // This calls BaseActivity's own private setupToolbar, which only fills categoryLabels. A
        // subclass's private method of the same name, such as the one in Help, does not override
        // it and has to be called separately.
        setupToolbar();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                // Moves to the parent activity declared for this one and finishes this activity
                // within the same task.
                NavUtils.navigateUpFromSameTask(this);
                return true;
        }
        // Every other item is also reported as handled, so fragments never receive it.
        return true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Paired with reportActivityStart in onStart. The analytics singleton is looked up from
        // this activity's context on each call.
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Must stay paired with reportActivityStop in onStop so that every reported start has a
        // matching stop.
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    /**
     * Tracks the event.
     *
     * @param category      event category
     * @param action        event action
     * @param label         event label
     * @param customValue   event value
     */
    public void trackEvent(String category, String action, String label, long customValue) {
        // Both public overloads send non-interaction hits. Only the protected overloads let a
        // subclass mark an event as a user interaction.
        sendEvent(category, action, label, customValue, true);
    }

    public void trackEvent(String category, String action, String label) {
        // Passes the sentinel, so the hit carries no value. For example, trackEvent("Banner
        // Upgrade", "Click", "banner home") sends only the category, action and label.
        sendEvent(category, action, label, DEFAULT_VALUE, true);
    }

    protected void trackEvent(String category, String action, String label, long customValue, boolean nonInteraction) {
        // Lets the caller choose the interaction flag. Passing -100 as customValue gives the same
        // hit as the overloads that take no value.
        sendEvent(category, action, label, customValue, nonInteraction);
    }

    protected void trackEvent(String category, String action, String label, boolean nonInteraction) {
        // Same as the overload above but always without a value.
        sendEvent(category, action, label, DEFAULT_VALUE, nonInteraction);
    }

    /**
     * All event overloads end here. Each call builds one EventBuilder hit and sends it through the
     * tracker.
     */
    private void sendEvent(String category, String action, String label, long customValue, boolean nonInteraction){
        if(tracker == null){
            // Covers calls made before onCreate has assigned the tracker. trackCustomDimension and
            // trackTiming repeat the same lookup.
            tracker = ((WamLibraryApplication)getApplication()).getDefaultTracker();
        }

        // The two branches differ only in setValue. With customValue 5 the hit carries value 5.
        // With -100 this branch runs and the hit has no value field.
        if (customValue == DEFAULT_VALUE){
            tracker.send(new HitBuilders.EventBuilder()
                    .setCategory(category)
                    .setAction(action)
                    .setLabel(label)
                    .setNonInteraction(nonInteraction)
                    .build());
        }
        else{
            tracker.send(new HitBuilders.EventBuilder()
                    .setCategory(category)
                    .setAction(action)
                    .setLabel(label)
                    .setValue(customValue)
                    .setNonInteraction(nonInteraction)
                    .build());
        }
    }

    /**
     * @param dimensionIndex    the index of the custom dimension in the Google Analytics property
     * @param dimension        the value of the custom dimension to send with the hit
     */
    public void trackCustomDimension(int dimensionIndex, String dimension){
        if (tracker == null){
            // Same fetch-if-null tracker lookup as in sendEvent.
            tracker = ((WamLibraryApplication) getApplication()).getDefaultTracker();
        }

        // Sends a screen-view hit whose only added field is the custom dimension at the given
        // index. The dimension is set on this builder, so it belongs to this hit and is not stored
        // on the tracker.
        tracker.send(new HitBuilders.AppViewBuilder()
                .setCustomDimension(dimensionIndex, dimension)
                .build());
    }

    /**
     * Tracks the specified timing and time value
     *
     * @param category      tracking category
     * @param timingVariable variable in the tracking category
     * @param timingLabel    label in the tracking category
     * @param value         timing in milliseconds
     */
    protected void trackTiming(String category, String timingVariable, String timingLabel, long value) {
        if (tracker == null){
            // Same fetch-if-null tracker lookup as in sendEvent.
            tracker = ((WamLibraryApplication) getApplication()).getDefaultTracker();
        }

        // Unlike sendEvent there is no sentinel check here, so any long, including -100, is sent
        // as the timing value. Timing hits also carry no non-interaction flag.
        tracker.send(new HitBuilders.TimingBuilder()
                .setCategory(category)
                .setVariable(timingVariable)
                .setLabel(timingLabel)
                .setValue(value)
                .build());
    }

    /**
     * @return  true if the application's package name is the one of the lite app
     */
    protected boolean isLiteApp(){
        String packageName = getPackageName();
        // contentEquals is an exact, case-sensitive comparison, so a package name with any suffix
        // counts as neither lite nor full.
        return packageName.contentEquals("app.EvmeBex.WorldAroundMeLite");
    }

    protected boolean isFullApp(){
        String packageName = getPackageName();
        // The two package names differ, so isLiteApp and isFullApp are never both true, but both
        // can be false.
        return packageName.contentEquals("app.EvmeBex.WorldAroundMe");
    }

    /**
     * Opens the Play Store page of the full app and tracks the click together with the type of upgrade notice
     * @param type ex. 'banner home', 'banner settings', 'dialog provider init'
     */
    public void openUpgradePage(Context context, String type){
        // A new intent is built on each call. The market scheme resolves only if some installed
        // app handles it, so canHandleIntent is checked before launching.
        Intent viewIntent = new Intent(Intent.ACTION_VIEW);
        // The referrer is URL-encoded (%3D is '='), so the store receives
        // utm_source=WAMLiteUpgrade as the referrer.
        viewIntent.setData(Uri.parse("market://details?id=app.EvmeBex.WorldAroundMe&referrer=utm_source%3DWAMLiteUpgrade"));
        // This check comes first because startActivity throws ActivityNotFoundException when
        // nothing handles the intent. The check uses the passed context, but the launch uses this
        // activity.
        if (canHandleIntent(context, viewIntent)){
            startActivity(viewIntent);
            // Tracked after the launch, with the caller's type as the label. For example, type
            // "banner settings" gives category "Banner Upgrade", action "Click", label "banner
            // settings".
            trackEvent("Banner Upgrade", "Click", type);
        }
        else{
            // Runs when no store app resolves the link. It shows a short toast and uses a separate
            // action, so missing-store cases are counted apart from clicks.
            Toast.makeText(context, getString(R.string.notification_GooglePlayServiceNotAvailable), Toast.LENGTH_SHORT).show();
            trackEvent("Banner Upgrade", "Google Play not installed", type);
        }
    }

    private void setupToolbar() {
        // Builds a new map on each call. Group keys such as FOOD_ALL map to a label that joins
        // their members' terms. If two LastLocation constants had the same value, the later put
        // would win.
        categoryLabels = new HashMap<>();
        categoryLabels.put(LastLocation.FOOD_ALL, "restaurants + bars + cafes + food");
        categoryLabels.put(LastLocation.RESTAURANTS, "restaurants + food");
        categoryLabels.put(LastLocation.BARS, "bars");
        categoryLabels.put(LastLocation.CAFES, "cafes");
        categoryLabels.put(LastLocation.BANKS_ALL, "banks+atm");
        categoryLabels.put(LastLocation.BANKS, "banks");
        categoryLabels.put(LastLocation.ATM, "atm");
        categoryLabels.put(LastLocation.ENTERTAINMENT_ALL, "museums+movie theaters+parks+art galleries");
        categoryLabels.put(LastLocation.PARKS, "parks");
        categoryLabels.put(LastLocation.MOVIE_THEATERS, "movie theaters");
        categoryLabels.put(LastLocation.MUSEUMS, "museums");
        categoryLabels.put(LastLocation.ART_GALLERIES, "art galleries");
        categoryLabels.put(LastLocation.GAS_ALL, "gas station");
        // GAS_ALL and GAS_STATIONS get the same label, so both keys return "gas station".
        categoryLabels.put(LastLocation.GAS_STATIONS, "gas station");
        categoryLabels.put(LastLocation.TRANSPORT_ALL, "subway+metro+bus stops+taxi stands+train stations+airports");
        categoryLabels.put(LastLocation.SUBWAY, "subway");
        categoryLabels.put(LastLocation.BUS_STOPS, "bus stops");
        categoryLabels.put(LastLocation.TAXI, "taxi");
        categoryLabels.put(LastLocation.TRAINS, "trains");
        categoryLabels.put(LastLocation.AIRPORT, "airport");
        categoryLabels.put(LastLocation.HEALTH_ALL, "doctors + dentists + hospitals + pharmacies + gym + spa");
        categoryLabels.put(LastLocation.DOCTORS, "doctors");
        categoryLabels.put(LastLocation.DENTISTS, "dentists");
        categoryLabels.put(LastLocation.HOSPITALS, "hospitals");
        categoryLabels.put(LastLocation.PHARMACIES, "pharmacies");
        categoryLabels.put(LastLocation.GYM, "gym");
        categoryLabels.put(LastLocation.SPA, "spa");
        categoryLabels.put(LastLocation.LODGING_ALL, "hotels + hostels + lodging");
        categoryLabels.put(LastLocation.HOTELS, "hotels");
        categoryLabels.put(LastLocation.SHOPPING_ALL, "shopping malls + grocery + supermarket + clothing + retail + books + shoes");
        categoryLabels.put(LastLocation.SHOPPING_MALLS, "shopping malls");
        categoryLabels.put(LastLocation.GROCERY, "grocery + supermarket");
        categoryLabels.put(LastLocation.CLOTHING, "clothing");
        categoryLabels.put(LastLocation.BOOKS, "buy books");
        categoryLabels.put(LastLocation.SHOES, "buy shoes");
        categoryLabels.put(LastLocation.WORSHIP_ALL, "pray + church + mosque + synagogue + temple");
        categoryLabels.put(LastLocation.CHURCH, "church");
        categoryLabels.put(LastLocation.MOSQUE, "mosque");
        categoryLabels.put(LastLocation.SYNAGOGUE, "synagogue");
        categoryLabels.put(LastLocation.TEMPLE, "temple");
    }

    public String getCategoryLabel(String key){
        // Returns null both before onCreate has built the map and for any key not added in
        // setupToolbar, so callers must handle null.
        return (categoryLabels != null) ? categoryLabels.get(key) : null;
    }

    /**
     * Maps a lowercase, underscore-separated type key to its localized display name from the
     * string resources.
     */
    protected String getPlaceTypeName(String placeType){
        // Null input skips every test and falls through to the empty string.
        if (placeType != null){
            // Each test is an exact, case-sensitive match, so "Cafe" or "cafe " finds nothing. The
            // keys are distinct, so the order of the chain does not change the result; it only
            // decides how many comparisons a key near the end costs.
            if (placeType.contentEquals("accounting")){
                return getString(R.string.type_accounting);
            }
            else if (placeType.contentEquals("airport")){
                return getString(R.string.type_airport);
            }
            else if (placeType.contentEquals("amusement_park")){
                return getString(R.string.type_amusement_park);
            }
            else if (placeType.contentEquals("aquarium")){
                return getString(R.string.type_aquarium);
            }
            else if (placeType.contentEquals("art_gallery")){
                return getString(R.string.type_art_gallery);
            }
            else if (placeType.contentEquals("atm")){
                return getString(R.string.type_atm);
            }
            else if (placeType.contentEquals("bakery")){
                return getString(R.string.type_bakery);
            }
            else if (placeType.contentEquals("bank")){
                return getString(R.string.type_bank);
            }
            else if (placeType.contentEquals("bar")){
                return getString(R.string.type_bar);
            }
            else if (placeType.contentEquals("beauty_salon")){
                return getString(R.string.type_beauty_salon);
            }
            else if (placeType.contentEquals("bicycle_store")){
                return getString(R.string.type_bicycle_store);
            }
            else if (placeType.contentEquals("book_store")){
                return getString(R.string.type_book_store);
            }
            else if (placeType.contentEquals("bowling_alley")){
                return getString(R.string.type_bowling_alley);
            }
            else if (placeType.contentEquals("bus_station")){
                return getString(R.string.type_bus_station);
            }
            else if (placeType.contentEquals("cafe")){
                return getString(R.string.type_cafe);
            }
            else if (placeType.contentEquals("campground")){
                return getString(R.string.type_campground);
            }
            else if (placeType.contentEquals("car_dealer")){
                return getString(R.string.type_car_dealer);
            }
            else if (placeType.contentEquals("car_rental")){
                return getString(R.string.type_car_rental);
            }
            else if (placeType.contentEquals("car_repair")){
                return getString(R.string.type_car_repair);
            }
            else if (placeType.contentEquals("car_wash")){
                return getString(R.string.type_car_wash);
            }
            else if (placeType.contentEquals("casino")){
                return getString(R.string.type_casino);
            }
            else if (placeType.contentEquals("cemetery")){
                return getString(R.string.type_cemetery);
            }
            else if (placeType.contentEquals("church")){
                return getString(R.string.type_church);
            }
            else if (placeType.contentEquals("city_hall")){
                return getString(R.string.type_city_hall);
            }
            else if (placeType.contentEquals("clothing_store")){
                return getString(R.string.type_clothing_store);
            }
            else if (placeType.contentEquals("convenience_store")){
                return getString(R.string.type_convenience_store);
            }
            else if (placeType.contentEquals("courthouse")){
                return getString(R.string.type_courthouse);
            }
            else if (placeType.contentEquals("dentist")){
                return getString(R.string.type_dentist);
            }
            else if (placeType.contentEquals("department_store")){
                return getString(R.string.type_department_store);
            }
            else if (placeType.contentEquals("doctor")){
                return getString(R.string.type_doctor);
            }
            else if (placeType.contentEquals("electrician")){
                return getString(R.string.type_electrician);
            }
            else if (placeType.contentEquals("electronics_store")){
                return getString(R.string.type_electronics_store);
            }
            else if (placeType.contentEquals("embassy")){
                return getString(R.string.type_embassy);
            }
            else if (placeType.contentEquals("establishment")){
                return getString(R.string.type_establishment);
            }
            else if (placeType.contentEquals("finance")){
                return getString(R.string.type_finance);
            }
            else if (placeType.contentEquals("fire_station")){
                return getString(R.string.type_fire_station);
            }
            else if (placeType.contentEquals("florist")){
                return getString(R.string.type_florist);
            }
            else if (placeType.contentEquals("food")){
                return getString(R.string.type_food);
            }
            else if (placeType.contentEquals("funeral_home")){
                return getString(R.string.type_funeral_home);
            }
            else if (placeType.contentEquals("furniture_store")){
                return getString(R.string.type_furniture_store);
            }
            else if (placeType.contentEquals("gas_station")){
                return getString(R.string.type_gas_station);
            }
            else if (placeType.contentEquals("general_contractor")){
                return getString(R.string.type_general_contractor);
            }
            else if (placeType.contentEquals("grocery_or_supermarket")){
                return getString(R.string.type_grocery_or_supermarket);
            }
            else if (placeType.contentEquals("gym")){
                return getString(R.string.type_gym);
            }
            else if (placeType.contentEquals("hair_care")){
                return getString(R.string.type_hair_care);
            }
            else if (placeType.contentEquals("hardware_store")){
                return getString(R.string.type_hardware_store);
            }
            else if (placeType.contentEquals("health")){
                return getString(R.string.type_health);
            }
            else if (placeType.contentEquals("hindu_temple")){
                return getString(R.string.type_hindu_temple);
            }
            else if (placeType.contentEquals("home_goods_store")){
                return getString(R.string.type_home_goods_store);
            }
            else if (placeType.contentEquals("hospital")){
                return getString(R.string.type_hospital);
            }
            else if (placeType.contentEquals("insurance_agency")){
                return getString(R.string.type_insurance_agency);
            }
            else if (placeType.contentEquals("jewelry_store")){
                return getString(R.string.type_jewelry_store);
            }
            else if (placeType.contentEquals("laundry")){
                return getString(R.string.type_laundry);
            }
            else if (placeType.contentEquals("lawyer")){
                return getString(R.string.type_lawyer);
            }
            else if (placeType.contentEquals("library")){
                return getString(R.string.type_library);
            }
            else if (placeType.contentEquals("liquor_store")){
                return getString(R.string.type_liquor_store);
            }
            else if (placeType.contentEquals("local_government_office")){
                return getString(R.string.type_local_government_office);
            }
            else if (placeType.contentEquals("locksmith")){
                return getString(R.string.type_locksmith);
            }
            else if (placeType.contentEquals("lodging")){
                return getString(R.string.type_lodging);
            }
            else if (placeType.contentEquals("meal_delivery")){
                return getString(R.string.type_meal_delivery);
            }
            else if (placeType.contentEquals("meal_takeaway")){
                return getString(R.string.type_meal_takeaway);
            }
            else if (placeType.contentEquals("mosque")){
                return getString(R.string.type_mosque);
            }
            else if (placeType.contentEquals("movie_rental")){
                return getString(R.string.type_movie_rental);
            }
            else if (placeType.contentEquals("movie_theater")){
                return getString(R.string.type_movie_theater);
            }
            else if (placeType.contentEquals("moving_company")){
                return getString(R.string.type_moving_company);
            }
            else if (placeType.contentEquals("museum")){
                return getString(R.string.type_museum);
            }
            else if (placeType.contentEquals("night_club")){
                return getString(R.string.type_night_club);
            }
            else if (placeType.contentEquals("painter")){
                return getString(R.string.type_painter);
            }
            else if (placeType.contentEquals("park")){
                return getString(R.string.type_park);
            }
            else if (placeType.contentEquals("parking")){
                return getString(R.string.type_parking);
            }
            else if (placeType.contentEquals("pet_store")){
                return getString(R.string.type_pet_store);
            }
            else if (placeType.contentEquals("pharmacy")){
                return getString(R.string.type_pharmacy);
            }
            else if (placeType.contentEquals("physiotherapist")){
                return getString(R.string.type_physiotherapist);
            }
            else if (placeType.contentEquals("place_of_worship")){
                return getString(R.string.type_place_of_worship);
            }
            else if (placeType.contentEquals("plumber")){
                return getString(R.string.type_plumber);
            }
            else if (placeType.contentEquals("police")){
                return getString(R.string.type_police);
            }
            else if (placeType.contentEquals("post_office")){
                return getString(R.string.type_post_office);
            }
            else if (placeType.contentEquals("real_estate_agency")){
                return getString(R.string.type_real_estate_agency);
            }
            else if (placeType.contentEquals("restaurant")){
                return getString(R.string.type_restaurant);
            }
            else if (placeType.contentEquals("roofing_contractor")){
                return getString(R.string.type_roofing_contractor);
            }
            else if (placeType.contentEquals("rv_park")){
                return getString(R.string.type_rv_park);
            }
            else if (placeType.contentEquals("school")){
                return getString(R.string.type_school);
            }
            else if (placeType.contentEquals("shoe_store")){
                return getString(R.string.type_shoe_store);
            }
            else if (placeType.contentEquals("shopping_mall")){
                return getString(R.string.type_shopping_mall);
            }
            else if (placeType.contentEquals("spa")){
                return getString(R.string.type_spa);
            }
            else if (placeType.contentEquals("stadium")){
                return getString(R.string.type_stadium);
            }
            else if (placeType.contentEquals("storage")){
                return getString(R.string.type_storage);
            }
            else if (placeType.contentEquals("store")){
                return getString(R.string.type_store);
            }
            else if (placeType.contentEquals("subway_station")){
                return getString(R.string.type_subway_station);
            }
            else if (placeType.contentEquals("synagogue")){
                return getString(R.string.type_synagogue);
            }
            else if (placeType.contentEquals("taxi_stand")){
                return getString(R.string.type_taxi_stand);
            }
            else if (placeType.contentEquals("train_station")){
                return getString(R.string.type_train_station);
            }
            else if (placeType.contentEquals("travel_agency")){
                return getString(R.string.type_travel_agency);
            }
            else if (placeType.contentEquals("university")){
                return getString(R.string.type_university);
            }
            else if (placeType.contentEquals("veterinary_care")){
                return getString(R.string.type_veterinary_care);
            }
            else if (placeType.contentEquals("zoo")){
                return getString(R.string.type_zoo);
            }
            else if (placeType.contentEquals("administrative_area_level_1")){
                return getString(R.string.type_administrative_area_level_1);
            }
            else if (placeType.contentEquals("administrative_area_level_2")){
                return getString(R.string.type_administrative_area_level_2);
            }
            else if (placeType.contentEquals("administrative_area_level_3")){
                return getString(R.string.type_administrative_area_level_3);
            }
            else if (placeType.contentEquals("administrative_area_level_4")){
                return getString(R.string.type_administrative_area_level_4);
            }
            else if (placeType.contentEquals("administrative_area_level_5")){
                return getString(R.string.type_administrative_area_level_5);
            }
            else if (placeType.contentEquals("colloquial_area")){
                return getString(R.string.type_colloquial_area);
            }
            else if (placeType.contentEquals("country")){
                return getString(R.string.type_country);
            }
            else if (placeType.contentEquals("floor")){
                return getString(R.string.type_floor);
            }
            else if (placeType.contentEquals("geocode")){
                return getString(R.string.type_geocode);
            }
            else if (placeType.contentEquals("intersection")){
                return getString(R.string.type_intersection);
            }
            else if (placeType.contentEquals("locality")){
                return getString(R.string.type_locality);
            }
            else if (placeType.contentEquals("natural_feature")){
                return getString(R.string.type_natural_feature);
            }
            else if (placeType.contentEquals("neighborhood")){
                return getString(R.string.type_neighborhood);
            }
            else if (placeType.contentEquals("political")){
                return getString(R.string.type_political);
            }
            else if (placeType.contentEquals("point_of_interest")){
                return getString(R.string.type_point_of_interest);
            }
            else if (placeType.contentEquals("post_box")){
                return getString(R.string.type_post_box);
            }
            else if (placeType.contentEquals("postal_code")){
                return getString(R.string.type_postal_code);
            }
            else if (placeType.contentEquals("postal_code_prefix")){
                return getString(R.string.type_postal_code_prefix);
            }
            else if (placeType.contentEquals("postal_code_suffix")){
                return getString(R.string.type_postal_code_suffix);
            }
            else if (placeType.contentEquals("postal_town")){
                return getString(R.string.type_postal_town);
            }
            else if (placeType.contentEquals("premise")){
                return getString(R.string.type_premise);
            }
            else if (placeType.contentEquals("room")){
                return getString(R.string.type_room);
            }
            else if (placeType.contentEquals("route")){
                return getString(R.string.type_route);
            }
            else if (placeType.contentEquals("street_address")){
                return getString(R.string.type_street_address);
            }
            else if (placeType.contentEquals("street_number")){
                return getString(R.string.type_street_number);
            }
            else if (placeType.contentEquals("sublocality")){
                return getString(R.string.type_sublocality);
            }
            else if (placeType.contentEquals("sublocality_level_4")){
                // The sublocality levels are listed out of numeric order. This has no effect
                // because every branch is an exact match.
                return getString(R.string.type_sublocality_level_4);
            }
            else if (placeType.contentEquals("sublocality_level_5")){
                return getString(R.string.type_sublocality_level_5);
            }
            else if (placeType.contentEquals("sublocality_level_3")){
                return getString(R.string.type_sublocality_level_3);
            }
            else if (placeType.contentEquals("sublocality_level_2")){
                return getString(R.string.type_sublocality_level_2);
            }
            else if (placeType.contentEquals("sublocality_level_1")){
                return getString(R.string.type_sublocality_level_1);
            }
            else if (placeType.contentEquals("subpremise")){
                return getString(R.string.type_subpremise);
            }
            else if (placeType.contentEquals("transit_station")){
                return getString(R.string.type_transit_station);
            }
        }
        // Reached for null input and for any key that no branch matched. Returning an empty string
        // rather than null lets callers concatenate or set text without a null check.
        return "";
    }

    public String formatDistance(int distance, String distancePref){
        // Only exactly "mi" selects imperial. "km", "MI" or any other value takes the metric
        // branch. A null distancePref throws NullPointerException here.
        if (distancePref.contentEquals("mi")){
            // The localized unit labels are read from resources here and passed in: the large unit
            // (mi or km) first, then the small unit (ft or m).
            return DistanceFormatter.formatImperialDistance(distance, getString(R.string.distance_mi), getString(R.string.distance_ft));
        }
        else{
            return DistanceFormatter.formatMetricDistance(distance, getString(R.string.distance_km), getString(R.string.distance_m));
        }
    }

    public String getBrandParam(String brand){
        // String.replace substitutes every occurrence of the first brandID parameter with the
        // second. If the parameter is absent, the input comes back unchanged. brand must not be
        // null.
        return brand.replace("brandID=428061", "brandID=436256");
    }

    protected boolean canHandleIntent(Context context, Intent intent){
        // MATCH_DEFAULT_ONLY limits the query to activities that accept CATEGORY_DEFAULT, which is
        // the set startActivity can launch for an implicit intent. A count above zero therefore
        // means a launch would find a target at this moment.
        int noOfActivities = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).size();
        return noOfActivities > 0;
    }

    protected int dpToPixels(int dp){
        // Uses the screen's measured vertical dpi (ydpi) rather than the density bucket, divided
        // by the 160 dpi baseline. So the result can differ from the framework's density-based
        // conversion on screens whose measured dpi differs from their bucket.
        float density = getResources().getDisplayMetrics().ydpi;
        // Example: dp 10 with ydpi 320 gives 10 * 2 = 20 pixels. With ydpi 401 it gives
        // round(25.06) = 25.
        return (Math.round((float)dp * (density / (float)DisplayMetrics.DENSITY_DEFAULT)));
    }

    /**
     * Builds the query-string fragment for the current UI locale. It starts with '&' so it can be
     * appended after existing parameters. An unmatched locale gives an empty string, which leaves
     * a URL unchanged.
     */
    protected String getLanguageParam() {
        String languageParam = "";
        // Locale.toString gives forms such as "pt_BR" or "zh_TW", language first, which the prefix
        // tests below rely on.
        Locale currentLocale = getResources().getConfiguration().locale;

        // With ignoreCase true, regionMatches compares only the first two characters. So "es",
        // "es_ES" and "es_MX" all give "&languageCode=es".
        if (currentLocale.toString().regionMatches(true, 0, "es", 0, 2)){
            languageParam = "&languageCode=es";
        }
        else if (currentLocale.toString().regionMatches(true, 0, "pt", 0, 2)){
            languageParam = "&languageCode=pt";
        }
        else if (currentLocale.toString().regionMatches(true, 0, "de", 0, 2)){
            languageParam = "&languageCode=de";
        }
        else if (currentLocale.toString().regionMatches(true, 0, "it", 0, 2)){
            languageParam = "&languageCode=it";
        }
        else if (currentLocale.toString().regionMatches(true, 0, "fr", 0, 2)){
            languageParam = "&languageCode=fr";
        }
        else if (currentLocale.toString().regionMatches(true, 0, "tr", 0, 2)){
            languageParam = "&languageCode=tr";
        }
        else if (currentLocale.toString().regionMatches(true, 0, "ko", 0, 2)){
            languageParam = "&languageCode=ko";
        }
        else if (currentLocale.toString().regionMatches(true, 0, "ja", 0, 2)){
            languageParam = "&languageCode=ja";
        }
        else if (currentLocale.toString().regionMatches(true, 0, "th", 0, 2)){
            languageParam = "&languageCode=th";
        }
        else if (currentLocale.toString().regionMatches(true, 0, "in", 0, 2)){
            // Java reports Indonesian with the legacy code "in", which is sent as "id". In the
            // same way, Hebrew arrives as "iw" and is sent as "he", and "nb" is sent as "no".
            languageParam = "&languageCode=id";
        }
        else if (currentLocale.toString().toLowerCase().regionMatches(true, 0, "zh_tw", 0, 5)){
            languageParam = "&languageCode=cn";
        }
        else if (currentLocale.toString().toLowerCase().regionMatches(true, 0, "zh_hk", 0, 5)){
            languageParam = "&languageCode=hk";
        }
        else if (currentLocale.toString().toLowerCase().regionMatches(true, 0, "zh_cn", 0, 5)){
            languageParam = "&languageCode=cs";
        }
        else if (currentLocale.toString().regionMatches(true, 0, "nl", 0, 2)){
            languageParam = "&languageCode=nl";
        }
        else if (currentLocale.toString().regionMatches(true, 0, "ru", 0, 2)){
            languageParam = "&languageCode=ru";
        }
        else if (currentLocale.toString().regionMatches(true, 0, "pl", 0, 2)){
            languageParam = "&languageCode=pl";
        }
        else if (currentLocale.toString().regionMatches(true, 0, "ar", 0, 2)){
            languageParam = "&languageCode=ar";
        }
        else if (currentLocale.toString().regionMatches(true, 0, "iw", 0, 2)){
            languageParam = "&languageCode=he";
        }
        else if (currentLocale.toString().regionMatches(true, 0, "el", 0, 2)){
            languageParam = "&languageCode=el";
        }
        else if (currentLocale.toString().regionMatches(true, 0, "da", 0, 2)){
            languageParam = "&languageCode=da";
        }
        else if (currentLocale.toString().regionMatches(true, 0, "fi", 0, 2)){
            languageParam = "&languageCode=fi";
        }
        else if (currentLocale.toString().regionMatches(true, 0, "nb", 0, 2)){
            languageParam = "&languageCode=no";
        }
        else if (currentLocale.toString().regionMatches(true, 0, "sv", 0, 2)){
            languageParam = "&languageCode=sv";
        }
        // At most one branch runs, so the result is either empty or a single languageCode pair.
        return languageParam;
    }
}
