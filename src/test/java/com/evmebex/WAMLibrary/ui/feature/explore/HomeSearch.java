package com.EvmeBex.WAMLibrary.ui.feature.explore;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.net.Uri;
import android.os.Looper;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.gson.Gson;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSensor;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.concurrent.Callable;

import unnamed.LastLocation;
import unnamed.PlacesCache;
import unnamed.PlacesResponse;
import unnamed.VolleySingleton;

/**
 * What the home screen does before it opens a results screen (HomeActivity.requestPlaces and
 * parsePlacesResponse): a Places search near the user sent to the local stand-in server, its reply
 * kept in PlacesCache and the preferences, its URL and query in LastLocation. Then the intent it
 * sends (createResultsIntent with the extra "type").
 */
final class HomeSearch {

    static final String PLACES_SEARCH_URL =
            "https://maps.googleapis.com/maps/api/place/search/json?sensor=true&key=YOUR_PLACES_API_KEY";
    /** Piazza Giuseppe Verdi by Genova Brignole, among the stand-in's sample places. */
    static final double LATITUDE = 44.4056, LONGITUDE = 8.9463;

    /** A category search (type) or, for "search", a keyword search, ranked by distance. */
    static PlacesResponse search(String category, String keyword) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // A device has these sensors; the screens read them.
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD));
        Location here = new Location("fused");
        here.setLatitude(LATITUDE);
        here.setLongitude(LONGITUDE);
        LastLocation.setLocation(here);
        Uri.Builder uri = Uri.parse(PLACES_SEARCH_URL).buildUpon();
        if (keyword == null) {
            uri.appendQueryParameter("type", URLEncoder.encode(category, "UTF-8"));
        } else {
            uri.appendQueryParameter("keyword", keyword);
            LastLocation.searchQuery = "\"" + keyword + "\"";
        }
        String url = uri.appendQueryParameter("rankby", "distance")
                .appendQueryParameter("location", LATITUDE + "," + LONGITUDE).build().toString();
        final JSONObject[] reply = new JSONObject[1];
        VolleySingleton.getInstance(app).getRequestQueue().add(new JsonObjectRequest(Request.Method.GET,
                url, null, response -> reply[0] = response, error -> {
                    throw new AssertionError(error);
                }));
        waitFor(() -> reply[0] != null);
        PlacesCache.setResponse(new Gson().fromJson(reply[0].toString(), PlacesResponse.class));
        app.getSharedPreferences("gplaces_response_file", Context.MODE_PRIVATE).edit()
                .putString("gplaces_response_key", reply[0].toString()).apply();
        LastLocation.lastRequestUrl = url;
        return PlacesCache.getResponse();
    }

    /**
     * A device with Google Play services and the Play Store installed: their packages, of the
     * version the client library needs, signed with the certificate the library checks them against.
     */
    static void installPlayServices() throws Exception {
        Field knownCertificates = Class.forName("com.google.android.gms.common.zzh").getDeclaredField("zzx");
        Method certificateBytes = Class.forName("com.google.android.gms.common.zze").getDeclaredMethod("getBytes");
        knownCertificates.setAccessible(true);
        certificateBytes.setAccessible(true);
        Signature google = new Signature((byte[]) certificateBytes.invoke(((Object[]) knownCertificates.get(null))[0]));
        for (String name : new String[] {GooglePlayServicesUtil.GOOGLE_PLAY_SERVICES_PACKAGE,
                GooglePlayServicesUtil.GOOGLE_PLAY_STORE_PACKAGE}) {
            PackageInfo app = new PackageInfo();
            app.packageName = name;
            app.versionCode = GooglePlayServicesUtil.GOOGLE_PLAY_SERVICES_VERSION_CODE;
            app.signatures = new Signature[] {google};
            app.applicationInfo = new ApplicationInfo();
            app.applicationInfo.packageName = name;
            app.applicationInfo.enabled = true;
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(app);
        }
    }

    static Intent resultsIntent(Class<?> screen, String category) {
        return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("type", category);
    }

    /** Volley answers on the main looper. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        for (long end = System.currentTimeMillis() + 30000; !condition.call(); Thread.sleep(20)) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /** The app's static search state goes with the test. */
    static void clear() {
        PlacesCache.setResponse(null);
        LastLocation.setLocation(null);
        LastLocation.lastRequestUrl = "";
        LastLocation.searchQuery = "";
    }
}
