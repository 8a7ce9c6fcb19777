/*
 * Shows the signed-in user's submitted places as a list with a status label and colours per row,
 * and sends each tap either back to the add-place form or on to the details screen. onCreate binds
 * the views, injects the presenter through a lazily built component and attaches itself as the
 * presenter's view. Each onStart asks the presenter to load places, and the presenter answers
 * through showPlaces, showNoPlaces or showError. showPlaces rebuilds the placeItems vector, which
 * the adapter and onItemClick both read by list position. The presenter is detached in onDestroy.
 */
package com.EvmeBex.WAMLibrary.ui.feature.profile;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.EvmeBex.WorldAroundMe.R;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.EvmeBex.WAMLibrary.ui.base.BaseActivity;
import com.EvmeBex.WAMLibrary.ui.feature.addpublicplace.AddPlaceActivity;
import com.EvmeBex.WAMLibrary.ui.feature.placedetails.PlaceDetailsActivity;

import java.text.DateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.inject.Inject;

import unnamed.ActivityComponent;
import unnamed.ActivityModule;
import unnamed.AppModule;
import unnamed.DaggerActivityComponent;
import unnamed.GeoPoint;
import unnamed.LastLocation;
import unnamed.Log;
import unnamed.Place2;

/*
  Activity that lists all places that are added by user. User can view the details of the place if
  it has a status "ADDED" or "GOOGLE_MODERATION_PENDING". Places with the status "NEW" are sent to
  the Add Place screen to re-submit the request.
 */

public class PlacesAddedListActivity extends BaseActivity implements AdapterView.OnItemClickListener, PlacesAddedView{

    /**
     * Built once by getComponent and then reused, so repeated calls all inject from the same
     * object graph.
     */
    private ActivityComponent activityComponent;

    /**
     * Null until getComponent().inject(this) runs in onCreate, which is why injection has to come
     * before attachView.
     */
    @Inject
    PlacesAddedPresenter<PlacesAddedView> presenter;

    /**
     * Null until the first showPlaces call and replaced on every reload. The adapter and
     * onItemClick share this one vector, so a list position always names the same PlaceItem in
     * both.
     */
    private Vector<PlaceItem> placeItems;

    /**
     * These view fields are filled by ButterKnife.bind in onCreate and cleared again when the
     * binding is unbound.
     */
    @BindView(android.R.id.list)
    ListView listView;
    @BindView(R.id.placesAddedEmptyStateImage)
    ImageView mIvEmptyState;
    @BindView(R.id.placesAddedProgressBar)
    ProgressBar progressBar;
    @BindView(R.id.placesAddedRelativeLayout)
    RelativeLayout mLayout;
    @BindView(R.id.placesAddedFAB)
    FloatingActionButton mFABAddNewPlace;

    /**
     * Creates the component on the first call only; later calls return the cached instance.
     */
    private ActivityComponent getComponent() {

        if (activityComponent == null) {

            /*
              Builds a graph of objects which makes presenters usage
              easier where all the dependencies are provided automatically
             */

            activityComponent = DaggerActivityComponent.builder()
                    .activityModule(new ActivityModule(this))
                    .appModule(new AppModule(getApplication()))
                    .build();
        }

        return activityComponent;
    }

    @Override
    protected void onCreate(Bundle savedState) {

        super.onCreate(savedState);

        // The layout has to be inflated before ButterKnife.bind, because the binding looks up each
        // required view in it.
        setContentView(R.layout.place_added_list);
        ButterKnife.bind(this);

        getComponent().inject(this);

        // Attaching the view lets the presenter's callbacks reach this activity; it relies on the
        // presenter having been injected on the line above.
        presenter.attachView(this);

        setupActionBar();
    }

    @Override
    protected void onStart() {

        super.onStart();

        // onStart runs again whenever the activity comes back to the foreground, for example after
        // the add-place or details screen closes, so the list is reloaded each time.
        presenter.loadPlaces();
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();

        // After detaching, any late repository callback finds no attached view in the presenter
        // and is dropped, so it never touches views that have been destroyed.
        presenter.detachView();
    }

    /**
     * Add Place Fab click
     */
    @OnClick(R.id.placesAddedFAB)
    void onFabClick() {

        openAddPlace();
    }


    /**
     * Empty state image click
     */
    @OnClick(R.id.placesAddedEmptyStateImage)
    void onAddPlaceEmptyStateClick() {

        openAddPlace();
    }

    /**
     * Opens Add Place screen with request code
     */
    private void openAddPlace() {

        Intent intent = new Intent(this, AddPlaceActivity.class);

        // onItemClick uses the same request code 51 when it sends a NEW place back for
        // resubmission.
        startActivityForResult(intent, 51);
    }

    /**
     * Turns each map entry into a PlaceItem: the entry key becomes objectId and the remaining
     * fields are copied from the Place2 value. It then installs a fresh adapter and click
     * listener.
     */
    private void populateList(List<Map.Entry<String, Place2>> placeEntryList) {

        // A new vector on each call, so a reload replaces the previous rows instead of appending
        // to them.
        placeItems = new Vector<PlaceItem>();

        // Uses the device's locale-dependent medium date style.
        DateFormat df = android.text.format.DateFormat.getMediumDateFormat(this);

        for (int i = 0; i < placeEntryList.size(); i++) {

            Map.Entry<String, Place2> entry = placeEntryList.get(i);
            Place2 place = entry.getValue();

            // getUpdatedAt must hold a Long; Date reads it as milliseconds since the epoch. For
            // example, 0 formats as the epoch day in the device's time zone.
            String date = df.format(new Date((Long) place.getUpdatedAt()));

            // The date is stored already formatted, so getView does no date work.
            PlaceItem item = new PlaceItem(entry.getKey(), place.getGooglePlaceId(), place.getName(),
                place.getAddress(), place.getPhone(), place.getType(), place.getLocation(), place.getWebsite(),
                date, place.getStatus());

            placeItems.add(item);

            // Logs the zero-based index and key of each entry.
            Log.debug("Public place %d: %s", i, entry.getKey());
        }

        // The row layout and the name text view id are passed to ArrayAdapter, but getView below
        // does its own inflation and fills every field itself.
        PlaceAdapter placeAdapter = new PlaceAdapter(PlacesAddedListActivity.this,
                R.layout.place_added_list_item, R.id.placeAddedListItemName, placeItems);

        listView.setAdapter(placeAdapter);

        // Set on every population; the handler reads the same placeItems vector that the adapter
        // was just given.
        listView.setOnItemClickListener(this);
    }


    /**
     * Sets up the action bar attributes and title
     * */

    // Setup the action bar attributes and display home arrow
    private void setupActionBar(){

        // getSupportActionBar returns null when the theme has no action bar, and then none of the
        // title setup runs.
        final ActionBar actionBar = getSupportActionBar();

        if(actionBar != null) {

            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setCustomView(R.layout.actionbar_title_text);

            // setCustomView has just inflated the title layout; the title TextView is looked up
            // inside that custom view.
            TextView view = (TextView) actionBar.getCustomView().findViewById(R.id.actionbar_title);

            String title = getString(R.string.placesAdded);

            view.setText(title);

            actionBar.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.actionbar_background));
        }
    }

    // Handles the home button of the action bar
    @Override
    public boolean onOptionsItemSelected(MenuItem item){

        // Returns true for every item, so no selection is passed on to the superclass; only the
        // home (up) arrow does anything.
        switch(item.getItemId()){

            case android.R.id.home:

                onBackPressed();

                break;

            default:
        }

        return true;
    }

    // Callback from the presenter
    @Override
    public void showPlaces(List<Map.Entry<String, Place2>> placeEntryList) {

        Log.info("displayPlaces");

        // The list is filled first, and then the empty-state and FAB visibility is switched over
        // to the populated layout.
        populateList(placeEntryList);

        // Sets the empty state image invisible
        mIvEmptyState.setVisibility(View.INVISIBLE);

        // FAB is made visible
        mFABAddNewPlace.setVisibility(View.VISIBLE);

        // Setting white background
        mLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.White));
    }

    // Callback from the presenter
    @Override
    public void showNoPlaces() {

        // The list adapter is left as it was; only the empty-state image, the FAB and the
        // background change. The image takes over the FAB's job, since both open the add-place
        // screen.
        Log.info("noPlacesEnteredByUser");

        // Sets the empty state image visible
        mIvEmptyState.setVisibility(View.VISIBLE);

        // FAB is made invisible and replaced by image
        mFABAddNewPlace.setVisibility(View.INVISIBLE);

        // Setting action bar background
        mLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.ActionBarFlat));
    }

    @Override
    public void showError(String error) {

        Log.error("showError %s", error);

        // The error only produces a log entry and a toast; the list, the empty state and the FAB
        // stay as they were.
        showToast(error);
    }

    /**
     * Maps a status string to its label. Null, empty or any unlisted value, "NEW" among them,
     * keeps the in-queue default. For example, "INTERNAL_MODERATION_FAILED" gives the failed label
     * and "GOOGLE_MODERATION_PENDING" gives the in-review label.
     */
    public String getStatusText(String status) {

        // In queue by default
        String strLabel = getString(R.string.statusInQueue);

        if (status != null && !status.contentEquals("")) {
            // Status labels
            if (status.contentEquals("ADDED")) {

                // Added
                strLabel = getString(R.string.statusAdded);

            } else if (status.contentEquals("GOOGLE_MODERATION_PENDING")) {

                // In review
                strLabel = getString(R.string.statusInReview);

            } else if (status.contentEquals("DELETED") || status.contentEquals("FAILED") || status.contentEquals("INTERNAL_MODERATION_FAILED")) {

                // Failed
                strLabel = getString(R.string.statusFailed);

            }
        }

        return strLabel;
    }



    /**
     * Uses the same cases as getStatusText, so each label has a matching text colour; unlisted
     * statuses keep the grey drawer-text colour.
     */
    public int getStatusTextColor(String status) {

        int color = ContextCompat.getColor(this, R.color.greyDrawerText);

        if (status != null && !status.contentEquals("")) {
            // Status labels
            if (status.contentEquals("ADDED")) {

                // Added
                color = ContextCompat.getColor(this, R.color.greenPassed);

            } else if (status.contentEquals("GOOGLE_MODERATION_PENDING")) {

                // In review
                color = ContextCompat.getColor(this, R.color.orangeInReview);

            } else if (status.contentEquals("DELETED") || status.contentEquals("FAILED") || status.contentEquals("INTERNAL_MODERATION_FAILED")) {

                // Failed
                color = ContextCompat.getColor(this, R.color.redFailed);
            }
        }

        return color;
    }
    /**
     * Colours the row's status bar. Unlike the text colour it has no GOOGLE_MODERATION_PENDING
     * case, so an in-review row gets the grey in-process bar under orange text.
     */
    public int getStatusColor(String status) {

        // In process by default
        int color = ContextCompat.getColor(this, R.color.greyInProcess);

        if (status != null && !status.contentEquals("")) {
            // Status labels
            if (status.contentEquals("ADDED")) {

                // Added
                color = ContextCompat.getColor(this, R.color.greenPassed);

            } else if (status.contentEquals("DELETED") || status.contentEquals("FAILED") || status.contentEquals("INTERNAL_MODERATION_FAILED")) {

                // Failed
                color = ContextCompat.getColor(this, R.color.redFailed);
            }
        }

        return color;
    }

    /**
     * Routes by status. NEW reopens the add-place form with the stored data, ADDED and
     * GOOGLE_MODERATION_PENDING open the details screen, and any other status, such as FAILED,
     * does nothing on tap.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Get the relevant status of the place
        PlaceItem item = placeItems.get(position);
        String status = placeItems.get(position).status;

        // Status === NEW
        if(status.contentEquals("NEW")){

            Intent intent = new Intent(PlacesAddedListActivity.this, AddPlaceActivity.class);
            // Marks the add-place launch as coming from this list, together with the stored fields
            // below.
            intent.putExtra("isFromAddedPlaces", true);

            // Pass the stored place data to the add place screen
            intent.putExtra("objectId", item.objectId);
            intent.putExtra("name", item.name);
            intent.putExtra("address", item.address);
            intent.putExtra("phone", item.phone);
            intent.putExtra("type", item.type);
            intent.putExtra("website", item.website);
            // Here the coordinates are put as the GeoPoint's raw values, whereas the details path
            // below passes them as strings.
            intent.putExtra("latitude", item.location.getLatitude());
            intent.putExtra("longitude", item.location.getLongitude());

            startActivityForResult(intent, 51);

        }

        // Status === ADDED or in moderation
        else if(status.contentEquals("ADDED") || status.contentEquals("GOOGLE_MODERATION_PENDING")){

            // With no last known location the array stays at zero, so the details screen receives
            // a distance of 0.
            Location lastLocation = LastLocation.getLocation();

            float distance[] = {0, 0, 0};

            if(lastLocation != null){
                // distanceBetween writes metres into distance[0] and the bearings into distance[1]
                // and distance[2], which is why the array has three slots.
                Location.distanceBetween(lastLocation.getLatitude(), lastLocation.getLongitude(), item.location.getLatitude(), item.location.getLongitude(), distance);
            }

            // The cast truncates, so 1234.9 m becomes 1234.
            int distanceMeters = (int) distance[0];

            Bundle bundle = new Bundle();

            bundle.putString("place_name", item.name);
            // The details screen gets the Google place id under the key "reference".
            bundle.putString("reference", item.googlePlaceId);
            bundle.putInt("place_distance", distanceMeters);
            bundle.putString("type", item.type);
            bundle.putString("latitude", String.valueOf(item.location.getLatitude()));
            bundle.putString("longitude", String.valueOf(item.location.getLongitude()));

            Intent intent = new Intent(PlacesAddedListActivity.this, PlaceDetailsActivity.class);
            intent.putExtra("bundle", bundle);
            startActivity(intent);
        }
    }

    /**
     * Backed by the placeItems vector and fully overrides row rendering, taking labels and colours
     * from the activity's status methods.
     */
    private class PlaceAdapter extends ArrayAdapter<PlaceItem> {

        private LayoutInflater inflater;

        PlaceAdapter(Context context, int resource, int textViewResourceId, List<PlaceItem> object) {

            super(context, resource, textViewResourceId, object);

            inflater = LayoutInflater.from(context);
        }

        @NonNull
        @Override
        public View getView(int position, View convertView, @NonNull ViewGroup parent) {

            ViewHolder vh;

            PlaceItem item = getItem(position);

            // A null convertView means there is no recycled row, so a new one is inflated and its
            // child views are looked up once.
            if (convertView == null) { // If there is no view for the next element
                convertView = inflater.inflate(R.layout.place_added_list_item, parent, false);

                vh = new ViewHolder();
                vh.nameView = (TextView) convertView.findViewById(R.id.placeAddedListItemName);
                vh.addressView = (TextView) convertView.findViewById(R.id.placeAddedListItemAddress);
                vh.dateView = (TextView) convertView.findViewById(R.id.placeAddedListItemDate);
                vh.statusView = (TextView) convertView.findViewById(R.id.placeAddedListItemStatus);
                vh.statusColorView = convertView.findViewById(R.id.placeAddedStatusColor);
                // The holder is kept in the view's tag so that a recycled row skips the
                // findViewById calls.
                convertView.setTag(vh);

            } else { // Otherwise reuse the view holder of the recycled view
                vh = (ViewHolder) convertView.getTag();
            }

            // Every field is reset on every call, because a recycled row still shows the previous
            // item's values.
            int statusColor = getStatusColor(item.status);
            vh.statusColorView.setBackgroundColor(statusColor);

            vh.nameView.setText(item.name);
            vh.addressView.setText(item.address);
            vh.dateView.setText(item.date);
            vh.statusView.setText(getStatusText(item.status));
            vh.statusView.setTextColor(getStatusTextColor(item.status));

            return convertView;
        }

        /**
         * Caches a row's child views; one instance is created per inflated row.
         */
        private class ViewHolder {

            private View statusColorView = null;
            private TextView nameView = null;
            private TextView dateView = null;
            private TextView addressView = null;
            private TextView statusView = null;
        }
    }

    // Contains individual place items to be shown in the activity
    private class PlaceItem {

        /**
         * Holds the map entry key of the place, which is passed as "objectId" when a NEW place is
         * resubmitted.
         */
        String objectId;
        String googlePlaceId;
        String name;
        String address;
        String phone;
        String type;
        /**
         * Both tap paths for NEW, ADDED and moderation-pending places read latitude and longitude
         * from this field.
         */
        GeoPoint location;
        String website;
        /**
         * Already formatted by populateList in the medium date style.
         */
        String date;
        /**
         * Decides the row's label, text colour and bar colour, and how onItemClick routes the tap.
         */
        String status;

         PlaceItem(String objectId, String googlePlaceId, String name, String address, String phone, String type, GeoPoint location, String website, String date, String status){

             this.objectId = objectId;
             this.googlePlaceId = googlePlaceId;
             this.name = name;
             this.address = address;
             this.phone = phone;
             this.type = type;
             this.location = location;
             this.website = website;
             this.date = date;
             this.status = status;
        }

        @Override
        public String toString(){

            // Joins the name and the formatted date with one space, so name "Cafe" and date "D"
            // give "Cafe D".
            return this.name + " " + this.date;
        }
    }
}
