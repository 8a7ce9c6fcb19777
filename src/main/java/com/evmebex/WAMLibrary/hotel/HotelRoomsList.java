/*
 * Rebuilds the room rows from two JSON strings in the intent: the rooms array and the providers
 * array, joined through each room's providerIndex. Each row shows the room name, the provider's
 * name and a price button. Both the button and the whole row open the booking address in a viewing
 * app.
 */
package com.EvmeBex.WAMLibrary.hotel;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.EvmeBex.WAMLibrary.BaseActivity;
import com.EvmeBex.WAMLibrary.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All rooms of a hotel, as HotelDetails passes them (rooms and providers as JSON text): each with
 * its name, provider and price; a room opens its booking page.
 */
public class HotelRoomsList extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hotel_rooms_list);
        Intent intent = getIntent();
        setTitle(intent.getStringExtra("hotelName"));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        String currencySymbol = intent.getStringExtra("currencySymbol");
        LinearLayout container = (LinearLayout) findViewById(R.id.hotel_rooms_list_container);
        try {
            // Both arrays are parsed before any row is built. A JSONException leaves whatever rows
            // were already added and only prints the trace.
            JSONArray rooms = new JSONArray(intent.getStringExtra("roomsJsonArray"));
            JSONArray providers = new JSONArray(intent.getStringExtra("providersJsonArray"));
            for (int i = 0; i < rooms.length(); i++) {
                JSONObject room = rooms.getJSONObject(i);
                View roomView = LayoutInflater.from(this).inflate(R.layout.hotel_room, container, false);
                ((TextView) roomView.findViewById(R.id.hotel_room_name)).setText(room.optString("roomName"));
                // Amenities and badges are hidden on every row, since this list shows neither.
                roomView.findViewById(R.id.hotel_room_amenities).setVisibility(View.GONE);
                roomView.findViewById(R.id.badges).setVisibility(View.GONE);
                // optInt defaults to 0, so a room without providerIndex shows the first provider.
                // An index past the end gives null and a blank name; for example, index 2 with two
                // providers shows "".
                JSONObject provider = providers.optJSONObject(room.optInt("providerIndex"));
                ((TextView) roomView.findViewById(R.id.hotel_brand_name)).setText(provider != null ? provider.optString("name") : "");
                Button button = (Button) roomView.findViewById(R.id.button);
                // optInt drops any fractional part: a totalRate of 120.75 with symbol "€" shows "€
                // 120".
                button.setText(currencySymbol + " " + room.optInt("totalRate"));
                // The address goes through getBrandParam and is parsed once per row, before any
                // click.
                final Uri bookUri = Uri.parse(getBrandParam(room.optString("bookUri")));
                View.OnClickListener book = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // ACTION_VIEW hands the booking address to whichever app handles it; the
                        // event is tracked after the launch.
                        startActivity(new Intent(Intent.ACTION_VIEW, bookUri));
                        trackEvent("Hotels Rooms", "Book Button Click", "");
                    }
                };
                button.setOnClickListener(book);
                roomView.setOnClickListener(book);
                container.addView(roomView);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // As on the map screen, only the up item acts, yet every item is reported handled.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return true;
    }
}
