/*
 * Sets up app-wide services once per process. onCreate installs the error handler, builds the
 * dependency component, initialises the library and Parse, and turns off the imported SDK's debug
 * logging, in that order. getComponent hands the built component to callers through the
 * application context, so it can be used only after onCreate has run. getDefaultTracker builds one
 * shared analytics tracker the first time it is asked for.
 */
package com.EvmeBex.WAMLibrary.Application;

import android.app.Application;
import android.content.Context;

import com.EvmeBex.WAMLibrary.PlaceObject;
import com.EvmeBex.WAMLibrary.R;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.velrora.sdk.VelroraDebug;
import com.parse.Parse;
import com.parse.ParseACL;
import com.parse.ParseFacebookUtils;
import com.parse.ParseObject;

import java.util.HashMap;

import unnamed.AppComponent;
import unnamed.AppModule;
import unnamed.DaggerAppComponent;
import unnamed.ErrorReporting;
import unnamed.LibraryInitializer;

/**
 * Application class for WAMLibrary
 */
public class WamLibraryApplication extends Application {

    private AppComponent appComponent;

    public static AppComponent getComponent(Context context) {
        // The cast holds only while this class is the app's Application, and any context works
        // because the application context is used.
        final WamLibraryApplication wamLibraryApplication = (WamLibraryApplication) context.getApplicationContext();
        return wamLibraryApplication.appComponent;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        initErrorHandler();
        initComponent();
        initLibrary();
        initParse();
        disableVelroraLogging();
    }

    private void disableVelroraLogging() {
        VelroraDebug.enableLogging(false);
    }

    private void initLibrary() {
        LibraryInitializer.initialize(this);
    }

    private void initParse() {
        ParseObject.registerSubclass(PlaceObject.class);
        Parse.initialize(getApplicationContext(), "YOUR_PARSE_APPLICATION_ID", "YOUR_PARSE_CLIENT_KEY");
        ParseFacebookUtils.initialize(getApplicationContext());
        ParseACL defaultACL = new ParseACL();
        // Sets an empty ACL as the default, and the true flag adds read and write access for the
        // current user to each new object.
        ParseACL.setDefaultACL(defaultACL, true);
    }

    /**
     * Tracker cache keyed by TrackerId; only APP_TRACKER is filled here.
     */
    HashMap<TrackerId, Tracker> trackers = new HashMap<>();

    /**
     * Synchronized so concurrent first callers cannot both build a tracker. Reports dispatch every
     * 60 seconds and the session timeout is 5 * 60 = 300 seconds.
     */
    public synchronized Tracker getDefaultTracker() {
        if (!trackers.containsKey(TrackerId.APP_TRACKER)) {
            GoogleAnalytics instance = GoogleAnalytics.getInstance(this);
            instance.setDryRun(false);
            instance.setLocalDispatchPeriod(60);
            Tracker tracker = instance.newTracker(R.xml.appconfig);
            tracker.setAppName(getString(R.string.app_name));
            tracker.enableAutoActivityTracking(true);
            tracker.enableExceptionReporting(true);
            tracker.setSessionTimeout(5 * 60);
            tracker.enableAdvertisingIdCollection(true);
            trackers.put(TrackerId.APP_TRACKER, tracker);

        }
        return trackers.get(TrackerId.APP_TRACKER);
    }

    private void initComponent() {
        appComponent = DaggerAppComponent.builder().appModule(new AppModule(this)).build();
    }

    private void initErrorHandler() {
        ErrorReporting.install(new ErrorHandler());
    }
}
