package com.EvmeBex.WAMLibrary.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import unnamed.MapItem;

/**
 * Draws the places' billboards over the camera picture. Each MapItem holds its billboard bitmap,
 * its distance in metres as x and its bearing from the user in degrees as y; it stands where that
 * bearing falls in the camera's field of view for the device's bearing, the nearest lowest. The
 * billboards are shown a page of PAGE_SIZE at a time, from the nearest; the listener hears which
 * other pages exist and which billboard was tapped. Billboards that the distance filter selected
 * are not shown.
 */
public class ARView extends View {

    /** Degrees of bearing across the view's width. */
    private static final float FIELD_OF_VIEW = 60f;
    private static final int PAGE_SIZE = 10;

    private static final Comparator<MapItem> byRank = new Comparator<MapItem>() {
        @Override
        public int compare(MapItem item1, MapItem item2) {
            return item1.getRank() - item2.getRank();
        }
    };

    private final List<MapItem> billboards = new ArrayList<>();
    private BillboardClickListener listener;
    private float bearing;
    private boolean hideBillboards;
    private int page;

    public ARView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** In the order added, which the radar's list shares. */
    public List<MapItem> getBillboards() {
        return billboards;
    }

    public void addBillboard(MapItem billboard) {
        billboards.add(billboard);
    }

    public void clearBillboards() {
        billboards.clear();
    }

    /** Ranks the billboards by distance and shows the nearest page. */
    public void setup() {
        List<MapItem> byDistance = new ArrayList<>(billboards);
        Collections.sort(byDistance, new Comparator<MapItem>() {
            @Override
            public int compare(MapItem item1, MapItem item2) {
                return Float.compare(item1.getX(), item2.getX());
            }
        });
        for (int i = 0; i < byDistance.size(); i++) {
            byDistance.get(i).setRank(i);
        }
        page = 0;
        update();
        updateArrows();
    }

    /** The device's bearing, 0 to 360 degrees. */
    public void setBearing(float bearing) {
        this.bearing = bearing;
        update();
    }

    public void setAzimuth(float azimuth) {
        setBearing(azimuth);
    }

    /** Hides the billboards and the page arrows while the device points up. */
    public void setHideBillboards(boolean hide) {
        hideBillboards = hide;
        if (listener != null) {
            listener.setShowMorePlacesVisible(!hide);
            listener.setShowPreviousPlacesVisible(!hide);
        }
        update();
    }

    public void showMorePlaces() {
        if (hasMorePlaces()) {
            page++;
            update();
            updateArrows();
        }
    }

    public void showPreviousPlaces() {
        if (page > 0) {
            page--;
            update();
            updateArrows();
        }
    }

    public void registerListener(BillboardClickListener listener) {
        this.listener = listener;
        updateArrows();
    }

    public void unregisterListener() {
        listener = null;
    }

    public void attachListener(BillboardClickListener listener) {
        registerListener(listener);
    }

    public void detachListener() {
        unregisterListener();
    }

    private boolean hasMorePlaces() {
        return (page + 1) * PAGE_SIZE < billboards.size();
    }

    private void updateArrows() {
        if (listener != null) {
            listener.updateNavArrows(hasMorePlaces(), page > 0);
            if (listener instanceof Listener) {
                ((Listener) listener).updatePlacesArrows(hasMorePlaces(), page > 0);
            }
        }
    }

    /** Marks as visible the billboards of this page that are in view, and redraws. */
    private void update() {
        for (MapItem billboard : billboards) {
            billboard.setVisible(!hideBillboards && !billboard.isSelected()
                    && billboard.getRank() / PAGE_SIZE == page
                    && Math.abs(angleInView(billboard)) < FIELD_OF_VIEW / 2);
        }
        invalidate();
    }

    /** The billboard's bearing less the device's, -180 to 180 degrees. */
    private float angleInView(MapItem billboard) {
        float angle = (billboard.getY() - bearing) % 360;
        if (angle > 180) angle -= 360;
        if (angle < -180) angle += 360;
        return angle;
    }

    private RectF bounds(MapItem billboard) {
        Bitmap bitmap = billboard.getBitmap();
        float centreX = getWidth() / 2f * (1 + angleInView(billboard) / (FIELD_OF_VIEW / 2));
        float top = (getHeight() - bitmap.getHeight()) * (PAGE_SIZE - 1 - billboard.getRank() % PAGE_SIZE)
                / (float) (PAGE_SIZE - 1);
        return new RectF(centreX - bitmap.getWidth() / 2f, top, centreX + bitmap.getWidth() / 2f,
                top + bitmap.getHeight());
    }

    /** The visible billboards with a bitmap, nearest first. */
    private List<MapItem> shown() {
        List<MapItem> shown = new ArrayList<>();
        for (MapItem billboard : billboards) {
            if (billboard.isVisible() && billboard.getBitmap() != null) shown.add(billboard);
        }
        Collections.sort(shown, byRank);
        return shown;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        List<MapItem> shown = shown();
        // The farthest first, so that nearer billboards are drawn over them.
        for (int i = shown.size() - 1; i >= 0; i--) {
            RectF bounds = bounds(shown.get(i));
            canvas.drawBitmap(shown.get(i).getBitmap(), bounds.left, bounds.top, null);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && listener != null) {
            for (MapItem billboard : shown()) {
                if (bounds(billboard).contains(event.getX(), event.getY())) {
                    listener.onBillboardClick(billboard);
                    return performClick();
                }
            }
        }
        return event.getAction() == MotionEvent.ACTION_DOWN || super.onTouchEvent(event);
    }

    /** The AR screen: billboard taps, and the page arrows and their visibility. */
    public interface BillboardClickListener {
        void onBillboardClick(MapItem billboard);

        void setShowMorePlacesVisible(boolean visible);

        void setShowPreviousPlacesVisible(boolean visible);

        void updateNavArrows(boolean nextArrow, boolean prevArrow);
    }

    /** The page state as the events AR screen (ui.base.AppBaseARViewActivity) takes it. */
    public interface Listener {
        void onPreviousPlacesChanged(boolean previousPlacesAvailable);

        void onMorePlacesChanged(boolean morePlacesAvailable);

        void updatePlacesArrows(boolean morePlacesAvailable, boolean previousPlacesAvailable);

        void onArUpdate();
    }
}
