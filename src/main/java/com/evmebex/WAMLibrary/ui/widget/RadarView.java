package com.EvmeBex.WAMLibrary.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import unnamed.MapItem;

/**
 * The radar: a disc with a dot for each place of the AR view, at the place's bearing (MapItem y,
 * degrees) turned by the device's bearing so that straight ahead is up, and at its distance
 * (MapItem x, metres) scaled to the farthest place at the rim. Places that the distance filter
 * selected are left out.
 */
public class RadarView extends View {

    private final List<MapItem> billboards = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float bearing;
    private float maxDistance;

    public RadarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** In the order added, which the AR view's list shares. */
    public List<MapItem> getBillboards() {
        return billboards;
    }

    public void addBillboard(MapItem billboard) {
        billboards.add(billboard);
    }

    public void clearBillboards() {
        billboards.clear();
    }

    /** Scales the radar to the farthest place and redraws. */
    public void update() {
        maxDistance = 0;
        for (MapItem billboard : billboards) {
            maxDistance = Math.max(maxDistance, billboard.getX());
        }
        invalidate();
    }

    /** The device's bearing, 0 to 360 degrees. */
    public void setBearing(float bearing) {
        this.bearing = bearing;
        invalidate();
    }

    public void setAzimuth(float azimuth) {
        setBearing(azimuth);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        float centreX = getWidth() / 2f, centreY = getHeight() / 2f;
        paint.setColor(Color.argb(80, 255, 255, 255));
        canvas.drawCircle(centreX, centreY, radius, paint);
        paint.setColor(Color.rgb(255, 193, 7));
        float dot = radius / 16;
        for (MapItem billboard : billboards) {
            if (billboard.isSelected() || maxDistance == 0) continue;
            double angle = Math.toRadians(billboard.getY() - bearing);
            float distance = (radius - dot) * billboard.getX() / maxDistance;
            canvas.drawCircle(centreX + distance * (float) Math.sin(angle),
                    centreY - distance * (float) Math.cos(angle), dot, paint);
        }
    }
}
