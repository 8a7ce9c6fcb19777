/*
 * Lists the places the current Parse user has submitted, with a status for each. At start it reads
 * the user's numPlacesAdded count. Above zero, it queries the Place class in the background;
 * otherwise an empty-state image is shown instead of the list. showPlaces turns a result list into
 * AddedPlace rows. Both the image and the floating add button open AddPlaceActivity with request
 * code 51, and a successful result reloads the list. Public helpers map each stored status string
 * to a label, a text color and an icon color. Tapping a row either reopens a NEW place for editing
 * or opens PlaceDetails.
 */
package com.EvmeBex.WAMLibrary;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.parse.ParseGeoPoint;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import java.text.DateFormat;
import java.util.Date;
import java.util.List;
import java.util.Vector;

import unnamed.LocationReceiver;

public class PlacesAddedList extends BaseActivity implements View.OnClickListener,
AdapterView.OnItemClickListener {

	/**
	 * Status values as stored on Place objects. Any other value, including NEW, falls through to
	 * the unknown label and default colors in the status helpers.
	 */
	private static final String STATUS_ADDED = "ADDED";
	private static final String STATUS_FAILED = "FAILED";
	private static final String STATUS_INTERNAL_MODERATION_FAILED = "INTERNAL_MODERATION_FAILED";

	private RelativeLayout container;
	private ListView listView;
	private ImageView emptyImage;
	private AddedPlacesAdapter adapter;
	private AddedPlace addedPlace;
	/**
	 * Read in onCreate; both the count and the query in loadPlaces come from this user.
	 */
	ParseUser currentUser;
	private FloatingActionButton addButton;
	/**
	 * Row data in query order. onItemClick indexes it by list position, so it must match the list
	 * the adapter shows.
	 */
	private Vector<AddedPlace> places;
	ProgressBar progressBar;
	private static final String STATUS_GOOGLE_MODERATION_PENDING = "GOOGLE_MODERATION_PENDING";
	private static final String STATUS_DELETED = "DELETED";

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// Read before super.onCreate. getNumber is unboxed directly, so the user object must hold
		// a numPlacesAdded value.
		currentUser = ParseUser.getCurrentUser();
		int numPlacesAdded = currentUser.getNumber("numPlacesAdded").intValue();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.addedplaceslist);
		setupToolbar();

		container = (RelativeLayout) findViewById(R.id.container);
		listView = (ListView) findViewById(android.R.id.list);
		emptyImage = (ImageView) findViewById(R.id.emptyImage);
		addButton = (FloatingActionButton) findViewById(R.id.add_button);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);

		// A positive count means there are rows to fetch: the list loads and the add button takes
		// over from the empty image. Otherwise only the empty image is clickable, and the
		// background switches to the empty-state color.
		if (numPlacesAdded > 0) {
			loadPlaces();
			emptyImage.setVisibility(View.INVISIBLE);
			addButton.setVisibility(View.VISIBLE);
			addButton.setOnClickListener(this);
			container.setBackgroundColor(getResources().getColor(
					R.color.windowBackground));
		} else {
			emptyImage.setVisibility(View.VISIBLE);
			emptyImage.setOnClickListener(this);
			addButton.setVisibility(View.INVISIBLE);
			container.setBackgroundColor(getResources().getColor(
					R.color.blueIndigoLight));
		}

	}

	@Override
	protected void onResume() {
		super.onResume();

		if (currentUser == null)
			currentUser = ParseUser.getCurrentUser();

	}

	private void setupToolbar() {
		ActionBar actionBar = b();
		actionBar.c(true);
		actionBar.e(true);
		actionBar.d(false);
		actionBar.a(R.layout.custom_title_bar);
		String text = getString(R.string.placesAdded);
		setTitle(text);
		Drawable icon = getResources().getDrawable(R.drawable.ic_arrow_back);
		actionBar.c(icon);

	}

	/**
	 * Writes into actionBarTitle inside the view the action bar returns; that view must contain
	 * that id.
	 */
	private void setTitle(String text) {

		View v = b().c();
		TextView titleView = (TextView) v.findViewById(R.id.actionBarTitle);
		titleView.setText(text);

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// handle up navigation
		case android.R.id.home:
			onBackPressed();
			break;
		default:
			break;
		}
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// 51 is the request code for every AddPlaceActivity launch from this screen: from the
		// empty image, from the add button, and from editing a NEW place.
		if (requestCode == 51
				&& resultCode == RESULT_OK) {

			// Reads the count again from currentUser. Only a positive count reloads, and the empty
			// state is swapped for the list only if it is still showing, so a later result does
			// not repeat the swap.
			int numPlacesAdded = currentUser.getNumber("numPlacesAdded").intValue();

			if (numPlacesAdded > 0) {
				loadPlaces();
				if (emptyImage.getVisibility() == View.VISIBLE) {
					emptyImage.setVisibility(View.INVISIBLE);
					addButton.setVisibility(View.VISIBLE);
					addButton.setOnClickListener(this);
					container.setBackgroundColor(getResources().getColor(
							R.color.windowBackground));
				}
			}
		}
	}

	private void loadPlaces() {

		// The spinner is shown here and this method never hides it.
		progressBar.setVisibility(View.VISIBLE);
		// Fetches the user's Place objects, newest first. findInBackground runs the query off the
		// calling thread and hands the list or error to AddedPlacesQueryCallback.
		ParseQuery<ParseObject> query = ParseQuery.getQuery("Place");
		query.whereEqualTo("user", currentUser);
		query.addDescendingOrder("createdAt");
		query.findInBackground(new AddedPlacesQueryCallback(this));

	}
	
	/**
	 *	Shows the places added by the user in a listView. 
	 */

	public void showPlaces(List<ParseObject> placeList) {

		java.text.DateFormat dateFormat = android.text.format.DateFormat
				.getMediumDateFormat(this);

		// Each call builds a new vector that replaces the old rows, so a reload after adding a
		// place shows the full fresh list rather than appending to it.
		places = new Vector<AddedPlace>();

		for (int i = 0; i < placeList.size(); i++) {

			String objectId = placeList.get(i).getObjectId();
			String name = placeList.get(i).getString("name");
			String address = placeList.get(i).getString("address");
			String phone = placeList.get(i).getString("phone");
			String type = placeList.get(i).getString("type");
			ParseGeoPoint location = placeList.get(i)
					.getParseGeoPoint("location");
			String website = placeList.get(i).getString("website");
			Date date = placeList.get(i).getCreatedAt();
			String status = placeList.get(i).getString("status");
			String reference = placeList.get(i).getString("googlePlaceId");

			// createdAt is formatted in the device's medium date style, and the loop index i is
			// passed along as the row's position.
			String dateString = dateFormat.format(date);

			addedPlace = new AddedPlace(this, i, objectId, reference, name,
					address, phone, type, location, website, dateString,
					status);

			places.add(addedPlace);

		}

		// The adapter gets the same vector that onItemClick reads, so positions line up.
		adapter = new AddedPlacesAdapter(this, this,
				R.layout.addedplaceslistrow, R.id.txtViewItemTitle, places);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);

	}

	public String getStatusText(String status) {

		// Null, empty and unrecognised statuses keep the unknown label; DELETED, FAILED and
		// INTERNAL_MODERATION_FAILED share the failed label.
		String statusText = getString(R.string.statusUnknown);

		if (status != null && !status.contentEquals("")) {

			if (status.contentEquals(STATUS_ADDED)) {
				statusText = getString(R.string.added);
			} else if (status.contentEquals(STATUS_GOOGLE_MODERATION_PENDING)) {
				statusText = getString(R.string.pending);
			} else if (status.contentEquals(STATUS_DELETED)
					|| status.contentEquals(STATUS_FAILED)
					|| status.contentEquals(STATUS_INTERNAL_MODERATION_FAILED)) {
				statusText = getString(R.string.failed);
			}

		}

		return statusText;
	}

	public int getStatusColor(String status) {

		// Same mapping as getStatusText but as a text color: grey by default, black for added,
		// yellow for pending, and red for the three failure values.
		@SuppressWarnings("deprecation")
		int color = getResources().getColor(R.color.transparentGreyText);

		if (status != null && !status.contentEquals("")) {

			if (status.contentEquals(STATUS_ADDED)) {
				color = getResources().getColor(R.color.blackText);
			} else if (status.contentEquals(STATUS_GOOGLE_MODERATION_PENDING)) {
				color = getResources().getColor(
						R.color.statusYellow);
			} else if (status.contentEquals(STATUS_DELETED)
					|| status.contentEquals(STATUS_FAILED)
					|| status.contentEquals(STATUS_INTERNAL_MODERATION_FAILED)) {
				color = getResources().getColor(R.color.statusRed);
			}

		}

		return color;
	}

	public int getStatusIconColor(String status) {

		// Unlike getStatusColor, there is no branch for pending, so a pending place keeps the
		// default icon color; only added and the failure values change it.
		@SuppressWarnings("deprecation")
		int color = getResources().getColor(R.color.statusIconDefault);

		if (status != null && !status.contentEquals("")) {

			if (status.contentEquals(STATUS_ADDED)) {
				color = getResources()
						.getColor(R.color.blackText);
			} else if (status.contentEquals(STATUS_DELETED)
					|| status.contentEquals(STATUS_FAILED)
					|| status.contentEquals(STATUS_INTERNAL_MODERATION_FAILED)) {
				color = getResources().getColor(R.color.statusRed);
			}

		}

		return color;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		final AddedPlace item = places.get(position);
		// Rows whose status matches none of the branches below, such as failed, deleted or
		// unknown, do nothing when tapped.
		String status = places.get(position).status;

		// a NEW place is opened in AddPlaceActivity
		
		if (status.contentEquals("NEW")) {

			// Reopening a NEW place passes every stored field plus isFromAddedPlaces, and uses
			// request code 51 so a successful save reloads this list.
			Intent i = new Intent(PlacesAddedList.this, AddPlaceActivity.class);
			i.putExtra("isFromAddedPlaces", true);
			i.putExtra("objectId", item.objectId);
			i.putExtra("name", item.name);
			i.putExtra("address", item.address);
			i.putExtra("phone", item.phone);
			i.putExtra("type", item.type);
			i.putExtra("website", item.website);
			i.putExtra("latitude", item.location.getLatitude());
			i.putExtra("longitude", item.location.getLongitude());
			startActivityForResult(i, 51);

		}

		// added or pending places show their details

		else if (status.contentEquals(STATUS_ADDED) || status.contentEquals(STATUS_GOOGLE_MODERATION_PENDING)) {

			// Distance is in straight-line meters from LocationReceiver's current location.
			// results[0] is truncated to an int, so 1234.7 m becomes 1234, and it is 0 when no
			// location is known.
			Location currentLocation = LocationReceiver.getCurrentLocation();
			float[] results = new float[3];
			// if current location is available
			if(currentLocation != null) {
				// get distance between current location and the place's location
				Location.distanceBetween(currentLocation.getLatitude(), currentLocation.getLongitude(),
						item.location.getLatitude(),
						item.location.getLongitude(), results);				
			} else {
				// set distance to 0 meters if location is not available
				results[0] = 0;
			}	
			
			int distance = (int) results[0];
			Bundle bundle = new Bundle();
			
			// These are the keys PlaceDetails reads through its bundle extra, including place_name
			// for the title; latitude and longitude go as strings, not doubles.
			bundle.putString("place_name", item.name);
			bundle.putString("reference", item.reference);
			bundle.putInt("place_distance", distance);
			bundle.putString("type", item.type);
			bundle.putString("latitude", String.valueOf(item.location.getLatitude()));
			bundle.putString("longitude", String.valueOf(item.location.getLongitude()));

			Intent i = new Intent(PlacesAddedList.this, PlaceDetails.class);
			i.putExtra("bundle", bundle);
			startActivity(i);

		}

	}

	@Override
	public void onClick(View v) {
		// The empty image and the add button start the same add flow with request code 51.
		if (v.getId() == R.id.emptyImage) {
			startActivityForResult(new Intent(PlacesAddedList.this, AddPlaceActivity.class),
					51);
		} else if (v.getId() == R.id.add_button) {
			startActivityForResult(new Intent(PlacesAddedList.this, AddPlaceActivity.class),
					51);
		}
	}
}
