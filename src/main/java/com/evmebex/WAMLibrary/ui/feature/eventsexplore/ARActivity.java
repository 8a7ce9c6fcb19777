/*
 * Event AR screen built on AppBaseARViewActivity. onCreate hands the base its AR view, radar,
 * camera container and toolbar spinner, registers this activity as the places callback, and lays
 * out the events from index 0. setPlacesOffset rebuilds every billboard from EventsCache and the
 * last location. It draws each billboard into a bitmap, gives the same MapItem to both views, and
 * sets the largest distance as the range. Clicks on a billboard come back through
 * onBillboardClick; the arrow, more/previous and rotation callbacks do nothing.
 */
package com.EvmeBex.WAMLibrary.ui.feature.eventsexplore;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.location.Location;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.text.TextPaint;
import android.widget.FrameLayout;
import android.widget.Spinner;

import app.EvmeBex.WorldAroundMe.R;

import butterknife.ButterKnife;

import com.EvmeBex.WAMLibrary.data.database.model.genoa.Event;
import com.EvmeBex.WAMLibrary.ui.base.AppBaseARViewActivity;
import com.EvmeBex.WAMLibrary.ui.widget.ARView;
import com.EvmeBex.WAMLibrary.ui.widget.RadarView;

import org.parceler.Parcels;

import java.util.List;

import unnamed.DistanceFormatter;
import unnamed.EventsCache;
import unnamed.IconResources;
import unnamed.LastLocation;
import unnamed.MapItem;

/**
 * The loaded events in the camera AR view: a billboard each, with its category, name and distance,
 * where it lies from the last location, and on the radar. A billboard opens the list with that
 * event's photos. Needs a last location, as the AR base's orientation sensor does.
 */
public class ARActivity extends AppBaseARViewActivity implements AppBaseARViewActivity.PlacesCallback {

    /**
     * Spinner position 0 is this screen; on resume it records the AR view as the last view.
     */
    private final EventsViewSwitcher viewSwitcher = new EventsViewSwitcher(this, 0);
    /**
     * Shared by every billboard drawing: white text, 14 dp, both set in onCreate.
     */
    private final TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);

    public static Intent newIntent(Context context) {
        return new Intent(context, ARActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.places_ar);
        ButterKnife.bind(this);
        setViews((ARView) findViewById(R.id.arview), (RadarView) findViewById(R.id.radarview));
        setContainer((FrameLayout) findViewById(R.id.camera_preview));
        setupToolbarSpinner((Toolbar) findViewById(R.id.arToolbar), (Spinner) findViewById(R.id.spinnerInToolbar),
                R.layout.actionbar_spinner_title_view_ar, 0, viewSwitcher);
        mSeekBar.setOnSeekBarChangeListener(seekBarChangeListener);
        paint.setColor(Color.WHITE);
        // Scaled by screen density, so on a density-3 screen the text is 42 px.
        paint.setTextSize(14 * getResources().getDisplayMetrics().density);
        setPlacesCallback(this);
        // Runs after the paint is set, since drawing the billboards uses it.
        setPlacesOffset(0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        viewSwitcher.onResume();
    }

    /** Lays out the billboards of the events from that index on, from the last location. */
    @Override
    public void setPlacesOffset(int placesOffset) {
        // Both views are cleared first, so a new offset replaces the shown billboards rather than
        // adding to them.
        arView.clearBillboards();
        radarView.clearBillboards();
        Location here = LastLocation.getLocation();
        List<Event> events = EventsCache.getEvents();
        // The largest distance among the shown events becomes the range. If the offset is at or
        // past the end, no billboards are made and it stays 0.
        int maxDistance = 0;
        for (int i = placesOffset; i < events.size(); i++) {
            Event event = events.get(i);
            // A Location object is needed for bearingTo; the provider name is only a label.
            Location there = new Location("event");
            there.setLatitude(event.getLocation().getLatitude());
            there.setLongitude(event.getLocation().getLongitude());
            // The distance comes from DistanceFormatter; the bearing from bearingTo is in degrees
            // east of true north.
            int distance = DistanceFormatter.distanceBetween(here, event.getLocation());
            MapItem billboard = new MapItem(drawBillboard(event, distance), event, distance, here.bearingTo(there));
            arView.addBillboard(billboard);
            radarView.addBillboard(billboard);
            maxDistance = Math.max(maxDistance, distance);
        }
        // The views are set up only after every billboard has been added.
        arView.setup();
        radarView.update();
        setMaxDistance(maxDistance);
    }

    @Override
    public int getPlacesCount() {
        return EventsCache.getEvents().size();
    }

    private Bitmap drawBillboard(Event event, int distance) {
        // Resource bitmaps decode as immutable, so a mutable ARGB_8888 copy is made to draw on.
        Bitmap billboard = BitmapFactory.decodeResource(getResources(), R.drawable.ar_billboard)
                .copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(billboard);
        Bitmap icon = BitmapFactory.decodeResource(getResources(), IconResources.getWhiteIconRes(event.getCategory()));
        // Sizes follow the billboard's height. On a 100 px high board the margin is 10 px, the
        // name's baseline is at 40 px and the distance's at 85 px. The text starts 20 px plus the
        // icon's width from the left.
        float margin = billboard.getHeight() * 0.1f;
        canvas.drawBitmap(icon, margin, margin, null);
        float textLeft = 2 * margin + icon.getWidth();
        // The name is cut with an ellipsis to the width between the text's start and the right
        // margin.
        String name = TextUtils.ellipsize(event.getName().getLocalisedText(this), paint,
                billboard.getWidth() - textLeft - margin, TextUtils.TruncateAt.END).toString();
        canvas.drawText(name, textLeft, billboard.getHeight() * 0.4f, paint);
        canvas.drawText(formatDistance(distance), textLeft, billboard.getHeight() * 0.85f, paint);
        return billboard;
    }

    @Override
    public void onBillboardClick(MapItem billboard) {
        // The event is wrapped with Parceler as EXTRA_EVENT, so ListActivity opens with its photos
        // shown.
        startActivity(ListActivity.newIntent(this).putExtra(ListActivity.EXTRA_EVENT, Parcels.wrap(billboard.getTag())));
    }

    /** The page arrows follow updatePlacesArrows. */
    @Override
    public void updateNavArrows(boolean nextArrow, boolean prevArrow) {
    }

    /**
     * This handler, and the two after it, do nothing on this screen.
     */
    @Override
    public void setShowMorePlacesVisible(boolean visible) {
    }

    @Override
    public void setShowPreviousPlacesVisible(boolean visible) {
    }

    @Override
    public void onRotationVectorActive() {
    }
}
