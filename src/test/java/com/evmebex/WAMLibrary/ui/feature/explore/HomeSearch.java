package com.EvmeBex.WAMLibrary.ui.feature.explore;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.google.android.gms.common.GooglePlayServicesUtil;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSensor;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.concurrent.Callable;

import unnamed.LastLocation;
import unnamed.PlacesCache;

/**
 * A search on the home screen of a device near Brignole, as the results screens' tests start from:
 * the device (sensors, location on and a fix there) and the keyword typed into the home screen.
 */
final class HomeSearch {

    /** Piazza Giuseppe Verdi by Genova Brignole, among the stand-in's sample places. */
    static final double LATITUDE = 44.4056, LONGITUDE = 8.9463;

    /**
     * The keyword typed on the home screen with the settings' results view (list, map or camera):
     * the results screen that the home screen opens.
     */
    static Intent searchOnTheHomeScreen(String view, String keyword) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // A device has these sensors; the screens read them.
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD));
        HomeActivityTest.locationOn();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("prefPlaceResultsView", view).commit();
        ActivityController<HomeActivity> home = HomeActivityTest.launch();
        HomeActivityTest.fixNearBrignole();
        // The search field submits, and Android hands the query back as a search.
        HomeActivityTest.searchField(home.get()).setQuery(keyword, false);
        home.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra("query", keyword));
        return HomeActivityTest.nextScreen(home.get());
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
