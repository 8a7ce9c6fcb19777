/*
 * Binds and unbinds the event row's view fields. The constructor looks up each id in the source
 * view and assigns it to the target holder, and unbind sets the same fields back to null. Each
 * binding can be unbound only once.
 */
package com.EvmeBex.WAMLibrary.ui.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.EvmeBex.WorldAroundMe.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class EventsListViewHolder_ViewBinding<T extends EventsListViewHolder> implements Unbinder {
    protected T target;

    @UiThread
    public EventsListViewHolder_ViewBinding(T target, View source) {
        this.target = target;

        // findRequiredViewAsType throws when an id is missing or the view has another type, and
        // the quoted field name appears in that error.
        target.eventImageView = Utils.findRequiredViewAsType(source, R.id.header_image_events_list, "field 'eventImageView'", ImageView.class);
        target.eventName = Utils.findRequiredViewAsType(source, R.id.header_title_events_list, "field 'eventName'", TextView.class);
        target.accessibilityIcon = Utils.findRequiredViewAsType(source, R.id.accessibility_icon_events_list, "field 'accessibilityIcon'", ImageView.class);
        target.eventCategory = Utils.findRequiredViewAsType(source, R.id.category_events_list, "field 'eventCategory'", TextView.class);
        target.eventTime = Utils.findRequiredViewAsType(source, R.id.time_events_list, "field 'eventTime'", TextView.class);
        target.eventPlace = Utils.findRequiredViewAsType(source, R.id.place_events_list, "field 'eventPlace'", TextView.class);
        target.eventPrice = Utils.findRequiredViewAsType(source, R.id.price_events_list, "field 'eventPrice'", TextView.class);
        target.eventDistance = Utils.findRequiredViewAsType(source, R.id.distance_events_list, "field 'eventDistance'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        // A second unbind throws, because the first one already cleared target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.eventImageView = null;
        target.eventName = null;
        target.accessibilityIcon = null;
        target.eventCategory = null;
        target.eventTime = null;
        target.eventPlace = null;
        target.eventPrice = null;
        target.eventDistance = null;

        // Clearing target marks this binding as used up and releases the holder.
        this.target = null;
    }
}
