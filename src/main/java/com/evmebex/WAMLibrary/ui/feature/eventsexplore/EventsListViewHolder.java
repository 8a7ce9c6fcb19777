/*
 * Fills one row of the events list from an Event. The constructor binds the row's views through
 * ButterKnife and keeps the row's Context. bind copies the event's photo, name, category and icon,
 * times, address, price, distance and wheelchair flag into those views, and routes a tap on the
 * whole row to the listener. A holder is reused for different events, so bind sets every view on
 * each call, including hiding the accessibility icon when the flag is off.
 */
package com.EvmeBex.WAMLibrary.ui.feature.eventsexplore;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.EvmeBex.WorldAroundMe.R;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.EvmeBex.WAMLibrary.data.remote.model.genoa.Event;
import com.squareup.picasso.Picasso;

import unnamed.CategoryIcons;
import unnamed.CornerTransform;
import unnamed.DistanceUtils;
import unnamed.LocationHelper;

class EventsListViewHolder extends RecyclerView.ViewHolder {

    @BindView(R.id.header_image_events_list)
    ImageView eventImageView;
    @BindView(R.id.header_title_events_list)
    TextView eventName;
    @BindView(R.id.accessibility_icon_events_list)
    ImageView accessibilityIcon;
    @BindView(R.id.category_events_list)
    TextView eventCategory;
    @BindView(R.id.time_events_list)
    TextView eventTime;
    @BindView(R.id.place_events_list)
    TextView eventPlace;
    @BindView(R.id.price_events_list)
    TextView eventPrice;
    @BindView(R.id.distance_events_list)
    TextView eventDistance;

    /**
     * Taken from the row view in the constructor and used by bind for Picasso and for the
     * localised text lookups.
     */
    private Context context;

    EventsListViewHolder(View view) {
        super(view);
        // Must run before bind reads any @BindView field, since the fields stay null until
        // ButterKnife assigns them.
        ButterKnife.bind(this, view);
        context = view.getContext();
    }

    void bind(Event currEvent, EventsListAdapter.EventClickListener listener) {
        // Turns off Picasso's debug source indicators before the photo is loaded.
        Picasso.with(context).setIndicatorsEnabled(false);

        // Shows the placeholder while the primary photo downloads, rounds only the top corners
        // with radius 12, and scales it with fit and centerCrop to the ImageView's measured size.
        Picasso.with(context)
                .load(currEvent.getPrimaryPhoto().getDownloadUrl())
                .placeholder(R.drawable.events_image_placeholder)
                .transform(new CornerTransform(12, 0, CornerTransform.Corner.TOP))
                .fit()
                .centerCrop()
                .into(eventImageView);
        eventName.setText(currEvent.getName().getLocalisedText(context));
        eventCategory.setText(currEvent.getLocalisedCategory(context));
        // The category icon goes at the start of the text; the three zeros mean no drawable on the
        // other sides.
        eventCategory.setCompoundDrawablesWithIntrinsicBounds(CategoryIcons.getIconRes(currEvent.getCategory()), 0, 0, 0);
        eventTime.setText(currEvent.getEventTimes(context));
        eventPlace.setText(currEvent.getAddress());
        eventPrice.setText(currEvent.getPriceWithCurrency(context));
        // Distance runs from the last known device location to the event's location, then is
        // turned into display text with the context.
        int distance = DistanceUtils.calculate(LocationHelper.getLastLocation(), currEvent.getLocation());
        String distanceText = DistanceUtils.format(context, distance);
        eventDistance.setText(distanceText);
        if (currEvent.isWheelchairAccess()) {
            accessibilityIcon.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the icon's space, so rows with and without access
            // line up; setting it on every bind also clears a value left by a previous event.
            accessibilityIcon.setVisibility(View.INVISIBLE);
        }
        // The listener is replaced on each bind, and the lambda captures currEvent, so a tap
        // reports the event most recently bound to this row.
        itemView.setOnClickListener(v -> listener.onEventClick(currEvent));
    }

}
