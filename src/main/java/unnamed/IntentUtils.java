/*
 * Starts activities outside the app for settings, dialling, websites, map directions, sharing and
 * store listings, and shows a short Toast instead when input is null or empty. dialNumber,
 * navigateTo, rateApp and openPlayStoreListing first ask isIntentHandled whether any activity can
 * take the intent and branch on the answer; the other methods call startActivity directly. Every
 * method needs a Context or Activity that can show Toasts and start activities.
 */
package unnamed;

import static android.content.Intent.ACTION_DIAL;
import static android.content.Intent.ACTION_VIEW;
import static android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.net.Uri;
import android.support.customtabs.CustomTabsIntent;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

import app.EvmeBex.WorldAroundMe.R;

import java.util.List;

public class IntentUtils {

    public static void openAppSettings(Context context) {

        Intent appSettingsIntent = new Intent();
        appSettingsIntent.setAction(ACTION_APPLICATION_DETAILS_SETTINGS);
        // The "package" URI with this app's package name opens the settings screen on this app's
        // own details page.
        appSettingsIntent.setData(Uri.fromParts("package", context.getPackageName(), null));
        context.startActivity(appSettingsIntent);
    }

    public static void dialNumber(Context context, String phoneNumber) {

        if (phoneNumber != null && !phoneNumber.isEmpty()) {

            Intent invokePhoneApplicationIntent = new Intent(ACTION_DIAL);

            // The dialer check runs on the bare ACTION_DIAL intent, before the tel: data is
            // attached.
            if (isIntentHandled(context, invokePhoneApplicationIntent)) {

                // Trims and removes every space, e.g. " 12 34 56 " -> "tel:123456"; other
                // characters pass through unchanged.
                invokePhoneApplicationIntent.setData(Uri.parse("tel:" + phoneNumber.trim().replace(" ", "")));
                context.startActivity(invokePhoneApplicationIntent);
            } else {
                Toast.makeText(context, R.string.noCallingAppAvailable, Toast.LENGTH_SHORT).show();
            }

        } else {
            Toast.makeText(context, R.string.phoneNumNotAvailable, Toast.LENGTH_SHORT).show();
        }
    }

    public static void openWebsiteInCustomTab(Activity activity, String websiteUrl) {

        if (websiteUrl != null && !websiteUrl.isEmpty()) {

            String webSiteLink;
            if (websiteUrl.startsWith("http://") || websiteUrl.startsWith("https://")) {
                webSiteLink = websiteUrl;
            } else {
                webSiteLink = "http://" + websiteUrl;
            }

            CustomTabsIntent.Builder intentBuilder = new CustomTabsIntent.Builder();
            // The tab toolbar takes the ActionBarFlat colour resource and gets the default share
            // menu item.
            intentBuilder.setToolbarColor(ContextCompat.getColor(activity, R.color.ActionBarFlat));
            intentBuilder.addDefaultShareMenuItem();
            CustomTabsIntent customTabsIntent = intentBuilder.build();
            customTabsIntent.launchUrl(activity, Uri.parse(webSiteLink));

        } else {
            Toast.makeText(activity, activity.getResources().getString(R.string.websiteNotAvailable), Toast.LENGTH_SHORT).show();
        }
    }

    public static void openWebsite(Context context, String websiteUrl) {

        if (websiteUrl != null && !websiteUrl.isEmpty()) {

            String webSiteLink;
            if (websiteUrl.startsWith("http://") || websiteUrl.startsWith("https://")) {
                webSiteLink = websiteUrl;
            } else {
                webSiteLink = "http://" + websiteUrl;
            }

            Intent openWebBrowserIntent = new Intent(ACTION_VIEW, Uri.parse(webSiteLink));
            context.startActivity(openWebBrowserIntent);

        } else {
            Toast.makeText(context, R.string.websiteNotAvailable, Toast.LENGTH_SHORT).show();
        }
    }

    public static void navigateTo(Context context, String destLat, String destLng) {

        // LastLocation.getLocation() may return null; in that case only the destination goes into
        // the URI.
        Location currentLocation = LastLocation.getLocation();
        String currentLat = null, currentLng = null;
        if (currentLocation != null) {
            currentLat = String.valueOf(currentLocation.getLatitude());
            currentLng = String.valueOf(currentLocation.getLongitude());
        }

        String directionIntentUri = null;
        if (destLat != null && destLng != null) {

            if (currentLocation != null) {
                // Coordinate strings are inserted unchanged, e.g. current 48.8/2.3 and destination
                // 51.5/-0.1 give "...saddr=48.8,2.3&daddr=51.5,-0.1".
                directionIntentUri = "http://maps.google.com/maps?saddr="
                        + currentLat + "," + currentLng + "&daddr="
                        + destLat + "," + destLng;
            } else {
                directionIntentUri = "http://maps.google.com/maps?daddr=" + destLat + "," + destLng;
            }

            Intent mapApplicationIntent = new Intent(ACTION_VIEW, Uri.parse(directionIntentUri));
            if (isIntentHandled(context, mapApplicationIntent)) {
                context.startActivity(mapApplicationIntent);
            } else {
                Toast.makeText(context, R.string.no_navigation_app_installed, Toast.LENGTH_SHORT).show();
            }

        } else {
            Toast.makeText(context, R.string.directionsNotAvailable, Toast.LENGTH_SHORT).show();
        }
    }

    public static void shareApp(Context context) {

        Intent shareApplicationIntent = new Intent(Intent.ACTION_SEND);
        shareApplicationIntent.setType("text/plain");
        shareApplicationIntent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name));
        shareApplicationIntent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.shareAppPartOne)
                + " " + context.getString(R.string.playStoreUrlInvite));
        // Wrapping the intent in a chooser makes the system show a picker of sharing targets,
        // titled with the shareVia string.
        context.startActivity(Intent.createChooser(shareApplicationIntent, context.getString(R.string.shareVia)));
    }

    public static void rateApp(Context context) {

        Intent openAppInPlayStoreIntent = new Intent(ACTION_VIEW);
        // The referrer value is percent-encoded, so its inner = and & stay inside the single
        // referrer parameter instead of becoming new query parameters.
        openAppInPlayStoreIntent.setData(Uri.parse(context.getString(R.string.playStoreMarketIntent) +
                "&referrer=utm_source%3Dapp%26utm_medium%3Drate"));

        if (isIntentHandled(context, openAppInPlayStoreIntent)) {
            context.startActivity(openAppInPlayStoreIntent);
        } else {

            // When no activity handles the market URI, falls back to the playStoreUrl web address
            // with the same referrer; this launch is not checked.
            context.startActivity(new Intent(ACTION_VIEW, Uri.parse(context.getString(R.string.playStoreUrl)
                    + "&referrer=utm_source%3Dapp%26utm_medium%3Drate")));
        }
    }

    public static void openPlayStoreListing(Context context) {

        Intent openWAMProListingIntent = new Intent(Intent.ACTION_VIEW);
        // The package id is fixed in the URI; with no store app there is no web fallback, only a
        // Toast.
        openWAMProListingIntent.setData(Uri.parse("market://details?id=app.EvmeBex.WorldAroundMe" +
                "&referrer=utm_source%3DWAMLiteUpgrade"));

        if (isIntentHandled(context, openWAMProListingIntent)) {
            context.startActivity(openWAMProListingIntent);
        } else {
            Toast.makeText(context, context.getString(R.string.googlePlayNotFound), Toast.LENGTH_SHORT).show();
        }
    }

    public static boolean isIntentHandled(Context context, Intent intent) {

        PackageManager packageManager = context.getPackageManager();
        // MATCH_DEFAULT_ONLY limits results to activities that accept CATEGORY_DEFAULT, which
        // startActivity requires for implicit intents; true means at least one activity matched.
        List<ResolveInfo> resolveInfo = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return resolveInfo.size() > 0;
    }
}
