/*
 * Drives the hotel details activity with the extras its openers send, waiting in the shared
 * polling loop until the reply is stored. The first test checks the shown hotel and its rooms,
 * then the intents started for booking, directions and the full rooms list. A second test leaves
 * and returns during the load and still expects a reply. A third uses an unknown hotel id to reach
 * the retry state.
 */
package com.EvmeBex.WAMLibrary.hotel;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.location.Location;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.EvmeBex.WAMLibrary.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import unnamed.LastLocation;

/**
 * A hotel's details as the list, map and AR screens open them, and all its rooms.
 */
@RunWith(RobolectricTestRunner.class)
public class HotelDetailsTest {

    /**
     * LastLocation is static, so a location set in one test would otherwise carry into the next.
     */
    @After
    public void clearLastLocation() {
        LastLocation.setLocation(null);
    }

    /**
     * Mirrors the extras the list, map and AR screens put in; the destination coordinates match
     * the location the first test sets, and sessionId 42 is a fixed value.
     */
    private static Intent intent(String hotelId, String name) {
        return new Intent().putExtra("hotelId", hotelId).putExtra("hotelName", name)
                .putExtra("hotelDistance", "0.7 km").putExtra("sessionId", 42L).putExtra("currencyCode", "")
                .putExtra("destinationParam", "&destination=latlon:44.4075,8.934").putExtra("radiusParam", "");
    }

    private static HotelDetails open(String hotelId, String name) {
        final HotelDetails details = Robolectric.buildActivity(HotelDetails.class, intent(hotelId, name)).setup().get();
        // responseJson becomes non-null once the reply has been handled, so it marks the end of
        // loading.
        HotelsListTest.await(() -> details.responseJson != null);
        return details;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private Intent nextStarted(HotelDetails details) {
        // Each call takes the next started intent off the queue, so the checks below read them in
        // the order the clicks made them.
        return shadowOf(details).getNextStartedActivity();
    }

    @Test
    public void showsTheHotelWithItsRoomsAndOpensBookingDirectionsAndAllRooms() {
        // The directions intent's source coordinates, 44.4075,8.934, come from this location,
        // while its destination is the hotel's own position.
        Location here = new Location("gps");
        here.setLatitude(44.4075);
        here.setLongitude(8.934);
        LastLocation.setLocation(here);
        HotelDetails details = open("GE101", "Albergo Porto Antico");
        View page = details.findViewById(android.R.id.content);

        assertEquals("Albergo Porto Antico", text(page, R.id.hotel_name));
        assertEquals("Calata Mandraccio 4, 16128 Genova • 0.7 km", text(page, R.id.hotel_address));
        assertEquals("8.7", text(page, R.id.hotel_rating));
        assertEquals("Excellent", text(page, R.id.hotel_guest_rating_sentiment));
        assertEquals("1 / 3", text(page, R.id.hotel_image_counter));
        ViewGroup rooms = (ViewGroup) details.findViewById(R.id.hotel_rooms_container);
        // The page shows six rooms with the cheapest first; the full list below has eight, and the
        // last there is the dearest.
        assertEquals(6, rooms.getChildCount());
        View cheapest = rooms.getChildAt(0);
        assertEquals("Single room", text(cheapest, R.id.hotel_room_name));
        assertEquals("€ 96", text(cheapest, R.id.button));
        assertEquals("RoomFinder • Includes all taxes", text(cheapest, R.id.hotel_brand_name));
        assertEquals("Free Wi-Fi", text(cheapest, R.id.hotel_room_amenities));

        // A room's price button starts an ACTION_VIEW intent whose query names the room's provider
        // and brand.
        cheapest.findViewById(R.id.button).performClick();
        Intent booking = nextStarted(details);
        assertEquals(Intent.ACTION_VIEW, booking.getAction());
        assertEquals("RoomFinder", booking.getData().getQueryParameter("provider"));
        assertEquals("436256", booking.getData().getQueryParameter("brandID"));

        details.findViewById(R.id.hotel_address).performClick();
        assertEquals("http://maps.google.com/maps?saddr=44.4075,8.934&daddr=44.4098,8.9255",
                nextStarted(details).getDataString());

        details.findViewById(R.id.show_all_rooms).performClick();
        Intent all = nextStarted(details);
        assertEquals(HotelRoomsList.class.getName(), all.getComponent().getClassName());
        HotelRoomsList roomsList = Robolectric.buildActivity(HotelRoomsList.class, all).setup().get();
        ViewGroup allRooms = (ViewGroup) roomsList.findViewById(R.id.hotel_rooms_list_container);
        assertEquals(8, allRooms.getChildCount());
        // The rooms list takes the hotel name from the intent as its title.
        assertEquals("Albergo Porto Antico", roomsList.getTitle().toString());
        View dearest = allRooms.getChildAt(7);
        assertEquals("Junior suite", text(dearest, R.id.hotel_room_name));
        assertEquals("TravelNest", text(dearest, R.id.hotel_brand_name));
        dearest.performClick();
        assertEquals("TravelNest", shadowOf(roomsList).getNextStartedActivity().getData().getQueryParameter("provider"));
    }

    @Test
    public void detailsLeftWhileLoadingAreAskedForAgainOnReturn() {
        ActivityController<HotelDetails> controller = Robolectric.buildActivity(HotelDetails.class,
                intent("GE101", "Albergo Porto Antico")).create().start().resume();
        // Pausing and stopping before the reply, then restarting, must still end in a reply, so
        // the request has to be made again on return.
        controller.pause().stop().restart().start().resume().visible();
        HotelsListTest.await(() -> controller.get().responseJson != null);
    }

    @Test
    public void offersARetryWhenTheDetailsCannotBeHad() {
        // No session, currency or distance extras here; the id XX000 yields no details, which
        // brings up the retry button.
        Intent intent = new Intent().putExtra("hotelId", "XX000").putExtra("hotelName", "Nowhere")
                .putExtra("destinationParam", "&destination=latlon:44.4075,8.934").putExtra("radiusParam", "");
        final HotelDetails details = Robolectric.buildActivity(HotelDetails.class, intent).setup().get();
        HotelsListTest.await(() -> details.retryButton.getVisibility() == View.VISIBLE);
        assertEquals(View.INVISIBLE, details.progressBar.getVisibility());

        // Retrying swaps the two views at once, before any reply arrives.
        details.retryButton.performClick();
        assertEquals(View.VISIBLE, details.progressBar.getVisibility());
        assertEquals(View.INVISIBLE, details.retryButton.getVisibility());
    }
}
