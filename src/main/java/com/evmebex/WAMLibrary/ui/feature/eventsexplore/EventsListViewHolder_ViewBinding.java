/*
 * Fills the eight view fields of EventsListViewHolder by looking each id up in the row's source
 * view, and clears them again in unbind. The constructor does all the lookups at once. unbind may
 * run only once: it nulls target, so a second call finds it null and throws IllegalStateException.
 */
package com.EvmeBex.WAMLibrary.ui.feature.eventsexplore;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.EvmeBex.WorldAroundMe.R;

import butterknife.Unbinder;

import unnamed.BindingUtils;

public class EventsListViewHolder_ViewBinding implements Unbinder {
    /**
     * The holder being bound; unbind sets it to null, which is how a repeated unbind is detected.
     */
    private EventsListViewHolder target;

    public EventsListViewHolder_ViewBinding(EventsListViewHolder target, View source) {
        this.target = target;

        // Each lookup gets the view id, a text naming the field it fills, and the class the view
        // is expected to have.
        target.eventImageView = BindingUtils.findRequiredViewAsType(source, R.id.header_image_events_list, "field 'eventImageView'", ImageView.class);
        target.eventName = BindingUtils.findRequiredViewAsType(source, R.id.header_title_events_list, "field 'eventName'", TextView.class);
        target.accessibilityIcon = BindingUtils.findRequiredViewAsType(source, R.id.accessibility_icon_events_list, "field 'accessibilityIcon'", ImageView.class);
        target.eventCategory = BindingUtils.findRequiredViewAsType(source, R.id.category_events_list, "field 'eventCategory'", TextView.class);
        target.eventTime = BindingUtils.findRequiredViewAsType(source, R.id.time_events_list, "field 'eventTime'", TextView.class);
        target.eventPlace = BindingUtils.findRequiredViewAsType(source, R.id.place_events_list, "field 'eventPlace'", TextView.class);
        target.eventPrice = BindingUtils.findRequiredViewAsType(source, R.id.price_events_list, "field 'eventPrice'", TextView.class);
        target.eventDistance = BindingUtils.findRequiredViewAsType(source, R.id.distance_events_list, "field 'eventDistance'", TextView.class);
    }

    @Override
    public void unbind() {
        // Copied to a local so the guard field can be cleared before the holder's fields are
        // nulled through the local.
        EventsListViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.eventImageView = null;
        target.eventName = null;
        target.accessibilityIcon = null;
        target.eventCategory = null;
        target.eventTime = null;
        target.eventPlace = null;
        target.eventPrice = null;
        target.eventDistance = null;
    }
}
