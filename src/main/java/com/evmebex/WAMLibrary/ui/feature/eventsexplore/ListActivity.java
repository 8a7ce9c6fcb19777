/*
 * Events list screen. onCreate fills the list from a copy of EventsCache and finds both photo
 * pagers. When the intent carries EXTRA_EVENT, it shows that event's photos as if its row had been
 * tapped. shownEvent links the two pagers: onEventClick sets it and fills the small pager, and
 * onPhotoClick opens the full-screen pager on the same event's photos at the tapped index. Back
 * first closes the full-screen pager, and only then leaves the screen.
 */
package com.EvmeBex.WAMLibrary.ui.feature.eventsexplore;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Spinner;

import app.EvmeBex.WorldAroundMe.R;

import com.EvmeBex.WAMLibrary.data.database.model.genoa.Event;
import com.EvmeBex.WAMLibrary.ui.adapter.EventPhotosPagerAdapter;
import com.EvmeBex.WAMLibrary.ui.adapter.EventsListAdapter;
import com.EvmeBex.WAMLibrary.ui.adapter.PhotoPagerAdapter;
import com.EvmeBex.WAMLibrary.ui.base.BaseResultsViewActivity;

import org.parceler.Parcels;

import java.util.ArrayList;

import unnamed.EventsCache;

/**
 * The loaded events as a list, each with its date, place, price and distance. Tapping one shows
 * its photos in a pager above the list, and tapping a photo shows the photos full screen until
 * back is pressed. An EXTRA_EVENT (a wrapped Event) opens the list with that event's photos shown.
 */
public class ListActivity extends BaseResultsViewActivity
        implements EventsListAdapter.OnEventClickListener, PhotoPagerAdapter.OnPhotoClickListener {

    /**
     * Key under which ARActivity and MapActivity pass a Parceler-wrapped Event.
     */
    public static final String EXTRA_EVENT = "event";

    /**
     * Spinner position 1 is this screen; on resume it records the list as the last view.
     */
    private final EventsViewSwitcher viewSwitcher = new EventsViewSwitcher(this, 1);
    private ViewPager photosPager;
    private ViewPager fullScreenPhotosPager;
    /**
     * Set by onEventClick and read by onPhotoClick. Photo clicks come only from the adapter
     * onEventClick installs, so it is set by then.
     */
    private Event shownEvent;

    public static Intent newIntent(Context context) {
        return new Intent(context, ListActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_events_list);
        setupToolbarSpinner((Toolbar) findViewById(R.id.eventsToolbar), (Spinner) findViewById(R.id.spinnerInToolbar),
                R.layout.actionbar_spinner_title_view, 1, viewSwitcher);
        RecyclerView list = (RecyclerView) findViewById(R.id.events_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        // The adapter gets a copy of the cached list, so later changes to the cache do not alter
        // the rows under it.
        list.setAdapter(new EventsListAdapter(new ArrayList<>(EventsCache.getEvents()), this));
        photosPager = (ViewPager) findViewById(R.id.events_photos_pager);
        fullScreenPhotosPager = (ViewPager) findViewById(R.id.events_photos_full_screen_pager);
        Parcelable event = getIntent().getParcelableExtra(EXTRA_EVENT);
        // Runs after both pagers are found, because onEventClick uses photosPager.
        if (event != null) onEventClick((Event) Parcels.unwrap(event));
    }

    @Override
    protected void onResume() {
        super.onResume();
        viewSwitcher.onResume();
    }

    @Override
    public void onEventClick(Event event) {
        shownEvent = event;
        // A new adapter on each tap replaces the previous event's photos.
        photosPager.setAdapter(new PhotoPagerAdapter(this, event.getPhotos(), this));
        photosPager.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPhotoClick(int position) {
        fullScreenPhotosPager.setAdapter(new EventPhotosPagerAdapter(this, shownEvent.getPhotos()));
        // position is the photo's index in the small pager, so the full-screen pager opens on the
        // same photo.
        fullScreenPhotosPager.setCurrentItem(position);
        fullScreenPhotosPager.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBackPressed() {
        // Only the full-screen pager is closed; the small pager stays as it was.
        if (fullScreenPhotosPager.getVisibility() == View.VISIBLE) {
            fullScreenPhotosPager.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }
}
