/*
 * Stand-in for Crashlytics' crash reporter (not served; its service is not rebuilt): records the
 * exceptions it is sent in {@link #loggedExceptions}.
 */
package com.crashlytics.android;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Crashlytics {

    public static final List<Throwable> loggedExceptions = new CopyOnWriteArrayList<>();

    public static void logException(Throwable throwable) {
        loggedExceptions.add(throwable);
    }
}
