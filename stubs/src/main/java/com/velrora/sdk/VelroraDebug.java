/*
 * Stand-in for the Velrora AR SDK's debug switch (the SDK is not served): its log lines go to
 * android.util.Log while logging is on.
 */
package com.velrora.sdk;

public class VelroraDebug {

    private static boolean enabled = true;

    public static void enableLogging(boolean enable) {
        enabled = enable;
    }

    public static void log(String message) {
        if (enabled) android.util.Log.d("Velrora", message);
    }
}
