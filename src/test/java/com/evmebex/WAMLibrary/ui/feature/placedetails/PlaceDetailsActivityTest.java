/*
 * Opens the place details screen with the bundle extras the results screens send, waits for the
 * asynchronous lookups to fill the layout, and checks the texts, opening hours, reviews, map
 * marker and action buttons on a phone layout and on a sw600dp tablet layout. open() builds the
 * intent and sets the activity up, waitFor() pumps the main looper until a view that appears late
 * shows the data has arrived, and text() and texts() read the rendered views. assertActions() then
 * checks the intent each of the three buttons starts. The last test covers a place that cannot be
 * found and one that has no Foursquare venue.
 */
package com.EvmeBex.WAMLibrary.ui.feature.placedetails;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import app.EvmeBex.WorldAroundMe.R;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Place details against the local stand-in server's sample places (stubs/.../places.json), opened
 * with the intent the results screens send.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaceDetailsActivityTest {

    /**
     * Two opening periods joined by a middle dot (U+00B7) with spaces on both sides, as a day's
     * timings are expected to read.
     */
    static final String TWO_PERIODS = "12:00 - 15:00 \u00B7 19:00 - 23:00";
    /**
     * The seven timing rows of the expanded week list, in list order; the opening hours test
     * expects row 0 to be the day that also shows as closed on a Sunday.
     */
    static final int[] WEEK = {R.id.openinghours_listitem_timings0, R.id.openinghours_listitem_timings1,
            R.id.openinghours_listitem_timings2, R.id.openinghours_listitem_timings3,
            R.id.openinghours_listitem_timings4, R.id.openinghours_listitem_timings5,
            R.id.openinghours_listitem_timings6};

    /**
     * All extras travel inside a single "bundle" Bundle, and the coordinates are passed as
     * strings; the fixed distance of 250 is what the tablet test expects to see as "250 m".
     */
    static Activity open(String name, String placeId, double latitude, double longitude) {
        Bundle bundle = new Bundle();
        bundle.putString("place_name", name);
        bundle.putString("reference", placeId);
        bundle.putInt("place_distance", 250);
        bundle.putString("type", "cafe");
        bundle.putString("latitude", String.valueOf(latitude));
        bundle.putString("longitude", String.valueOf(longitude));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlaceDetailsActivity.class)
                .putExtra("bundle", bundle);
        return Robolectric.buildActivity(PlaceDetailsActivity.class, intent).setup().get();
    }

    /** Volley answers on the main looper; its image loader hands on bitmaps 100 ms late. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        // Each round checks the condition, fails with "timed out" once 20 s of wall-clock time
        // have passed, advances the looper by 100 ms so that delayed deliveries run, and then
        // sleeps 20 ms.
        for (long end = System.currentTimeMillis() + 20000; !condition.call(); Thread.sleep(20)) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Collects TextView texts depth first, each parent before its children, so the result follows
     * layout order and tests can index into it by position.
     */
    static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView) texts.add(((TextView) view).getText().toString());
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }

    /** Call, website and directions, with a dialler and a maps app installed. */
    static void assertActions(Activity activity, String phone, String website, String latLng) {
        // An empty ResolveInfo is registered for a dial intent and for the directions view intent,
        // so the package manager reports an app for each when the buttons start them.
        ResolveInfo app = new ResolveInfo();
        // The directions URI puts the "lat,lng" argument after daddr, for example "44.4079,8.9345"
        // for the first place.
        Uri directions = Uri.parse("http://maps.google.com/maps?daddr=" + latLng);
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_DIAL), app);
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, directions), app);
        activity.findViewById(R.id.placeDetailsCallButton).performClick();
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        // The dial intent carries the number with the spacing of the displayed text removed.
        assertEquals(Uri.parse("tel:" + phone), call.getData());
        activity.findViewById(R.id.placeDetailsWebsiteButton).performClick();
        assertEquals(Uri.parse(website), shadowOf(activity).getNextStartedActivity().getData());
        activity.findViewById(R.id.placeDetailsDirectionButton).performClick();
        assertEquals(directions, shadowOf(activity).getNextStartedActivity().getData());
    }

    @Test
    public void phonePaneShowsDetailsFoursquareFactsReviewsTipsAndMap() throws Exception {
        final Activity activity = open("Caffè della Loggia", "ChIJElIlrTN3NozhlyMzo9tWPfC", 44.4079, 8.9345);
        // The Wi-Fi row is used as the signal that the Foursquare facts have arrived, which is the
        // last of the data the assertions below rely on.
        waitFor(() -> activity.findViewById(R.id.relativeWifi).getVisibility() == View.VISIBLE);

        assertEquals("Caffè della Loggia", text(activity, R.id.placeDetailsName));
        assertEquals("Piazza De Ferrari, 3, 16121 Genova GE, Italy", text(activity, R.id.placeDetailsAddress));
        assertEquals("CAFE · FOOD · POINT OF INTEREST · ESTABLISHMENT", text(activity, R.id.placeDetailsTypes));
        assertEquals("4.2", text(activity, R.id.placeDetailsRating));
        assertEquals(activity.getResources().getColor(R.color.FourPointFive),
                ((TextView) activity.findViewById(R.id.placeDetailsRating)).getCurrentTextColor());
        assertEquals("Phone: 010 247 0099", text(activity, R.id.placeDetailsPhone));
        assertEquals("07:00 - 21:00", text(activity, R.id.placeDetailsOpeningHoursTimings));
        // The first tap on the opening hours frame expands the week list, where every day shows
        // the same hours; the second tap collapses it, so the day rows can no longer be found.
        activity.findViewById(R.id.descriptionOpeningHoursFrame).performClick();
        for (int day : WEEK) assertEquals("07:00 - 21:00", text(activity, day));
        activity.findViewById(R.id.descriptionOpeningHoursFrame).performClick();
        assertNull(activity.findViewById(R.id.openinghours_listitem_timings0));

        assertEquals("€€", text(activity, R.id.placeDetailsPriceTier));
        assertEquals("Free", text(activity, R.id.placeDetailsWifi));
        assertEquals("Yes (incl. Visa)", text(activity, R.id.placeDetailsCreditCard));
        assertEquals("No", text(activity, R.id.placeDetailsReservations));
        assertEquals("Yes", text(activity, R.id.placeDetailsOutdoorSeating));

        // Each adapter row is flattened into its texts; the fixed indexes depend on how many
        // TextViews each row holds, with the tips section header expected at position 7.
        ListView reviews = activity.findViewById(android.R.id.list);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < reviews.getAdapter().getCount(); i++) {
            rows.addAll(texts(reviews.getAdapter().getView(i, null, reviews)));
        }
        assertEquals("Google reviews", rows.get(0));
        assertEquals("Franco Noli", rows.get(1));
        assertEquals("Cappuccino buono e vista sulla fontana.", rows.get(2));
        assertEquals("Foursquare tips", rows.get(7));
        assertEquals("Emma Wilson", rows.get(8));
        assertEquals("Sit outside and watch the fountain.", rows.get(9));

        final List<GoogleMap> maps = new ArrayList<>();
        // The Google map sits in the child fragment manager of PlaceMapFragment, so it is reached
        // through that fragment, and the idle below delivers it to the list.
        for (Fragment fragment : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
            if (fragment instanceof PlaceMapFragment) {
                ((SupportMapFragment) fragment.getChildFragmentManager().findFragmentById(R.id.placeDetailsMapFragment))
                        .getMapAsync(maps::add);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, maps.get(0).getMarkers().size());
        // The single marker sits at the coordinates passed in the intent.
        assertEquals(new LatLng(44.4079, 8.9345), maps.get(0).getMarkers().get(0).getPosition());

        assertActions(activity, "0102470099", "http://caffedellaloggia.example", "44.4079,8.9345");
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void tabletPaneShowsReviewsAndTipsInlineWithItsOwnActions() throws Exception {
        final Activity activity = open("Trattoria della Lanterna", "ChIJaDxf-1CtLG1g7tA4CcwbmlG", 44.409, 8.929);
        // The reservations row is the signal that the venue facts have arrived on this layout.
        waitFor(() -> activity.findViewById(R.id.relativeReservations).getVisibility() == View.VISIBLE);

        assertEquals("Trattoria della Lanterna", text(activity, R.id.placeDetailsName));
        assertEquals("Yes", text(activity, R.id.placeDetailsReservations));
        assertEquals("250 m", text(activity, R.id.placeDetailsDistance));
        List<String> reviews = texts(activity.findViewById(R.id.descriptionReviewsContainerTablet));
        assertEquals("Google reviews", reviews.get(0));
        assertEquals("Chiara Olivari", reviews.get(1));
        // In this place's inline container the tips header comes at index 10, after the Google
        // reviews section.
        assertEquals("Foursquare tips", reviews.get(10));
        assertEquals("Ask for the catch of the day.", reviews.get(15));
        assertNull(activity.findViewById(R.id.tab_layout));

        assertActions(activity, "0102461122", "http://trattorialanterna.example", "44.409,8.929");
    }

    @Test
    public void openingHoursShowTwoPeriodsADayClosedDaysAndNothingForAPlaceOpenAroundTheClock() throws Exception {
        final Activity activity = open("Trattoria della Lanterna", "ChIJaDxf-1CtLG1g7tA4CcwbmlG", 44.409, 8.929);
        waitFor(() -> activity.findViewById(R.id.relativeReservations).getVisibility() == View.VISIBLE);
        // The summary depends on the real day of the week in the device's default time zone: this
        // place is closed on Sundays and otherwise shows two periods.
        boolean sunday = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY;
        assertEquals(sunday ? "Closed" : TWO_PERIODS, text(activity, R.id.placeDetailsOpeningHoursTimings));
        activity.findViewById(R.id.descriptionOpeningHoursFrame).performClick();
        assertEquals("Closed", text(activity, WEEK[0]));
        // Only the first row of the expanded week is closed; the other six rows show both periods.
        for (int day = 1; day < 7; day++) assertEquals(TWO_PERIODS, text(activity, WEEK[day]));

        final Activity allDay = open("Hotel Piazza Verdi", "ChIJBiZwODrnU9oqJqEcP3JS7Jz", 44.4058, 8.9455);
        waitFor(() -> allDay.findViewById(R.id.relativeReservations).getVisibility() == View.VISIBLE);
        ViewGroup hours = allDay.findViewById(R.id.descriptionOpeningHoursFrame);
        // A place open around the clock gets an empty, non-clickable hours frame, so there is
        // nothing to expand.
        assertEquals(0, hours.getChildCount());
        assertFalse(hours.isClickable());
    }

    @Test
    public void anUnknownPlaceShowsAnErrorAndAPlaceWithoutVenueNoFoursquareFacts() throws Exception {
        Activity unknown = open("Nowhere", "ChIJnotAPlaceAtAll", 44.4, 8.9);
        // An unknown place id yields no details; the test waits for a toast, expects the network
        // error text and checks that include1 stays invisible.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(unknown.getString(R.string.networkError), ShadowToast.getTextOfLatestToast());
        assertEquals(View.INVISIBLE, unknown.findViewById(R.id.include1).getVisibility());

        Activity noVenue = open("Stazione di Genova Piazza Principe", "ChIJJiuPk7v2Gl2OwbuhevziqJG", 44.4175, 8.921);
        final ListView reviews = noVenue.findViewById(android.R.id.list);
        // The adapter may still be null before the data arrives, so it is tested for null before
        // its count is read.
        waitFor(() -> reviews.getAdapter() != null && reviews.getAdapter().getCount() == 1);
        // With no venue, the list holds a single row with the no-reviews text, include3 is hidden
        // and no phone row is shown.
        assertEquals(noVenue.getString(R.string.noReviews), texts(reviews.getAdapter().getView(0, null, reviews)).get(0));
        assertEquals(View.GONE, noVenue.findViewById(R.id.include3).getVisibility());
        assertEquals(View.GONE, noVenue.findViewById(R.id.placeDetailsPhone).getVisibility());
    }
}
