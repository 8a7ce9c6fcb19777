/*
 * Holds the views of one event row, bound by ButterKnife in the constructor, and fills them from
 * an event. It shows the photo with rounded top corners, the localised name, the category with its
 * icon, the times, address, price, the distance from the last known location and a wheelchair
 * icon. Clicking the row passes that event to the adapter's listener.
 */
package com.EvmeBex.WAMLibrary.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.EvmeBex.WorldAroundMe.R;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.EvmeBex.WAMLibrary.data.database.model.genoa.Event;
import com.squareup.picasso.Picasso;

import jp.wasabeef.picasso.transformations.RoundedCornersTransformation;

import unnamed.DistanceFormatter;
import unnamed.IconResources;
import unnamed.LastLocation;

class EventsListViewHolder extends RecyclerView.ViewHolder {

    private Context context;

    /**
     * These fields are filled by ButterKnife.bind and left package-private so that the binding
     * class in this package can assign them directly.
     */
    @BindView(R.id.header_image_events_list) ImageView eventImageView;
    @BindView(R.id.header_title_events_list) TextView eventName;
    @BindView(R.id.accessibility_icon_events_list) ImageView accessibilityIcon;
    @BindView(R.id.category_events_list) TextView eventCategory;
    @BindView(R.id.time_events_list) TextView eventTime;
    @BindView(R.id.place_events_list) TextView eventPlace;
    @BindView(R.id.price_events_list) TextView eventPrice;
    @BindView(R.id.distance_events_list) TextView eventDistance;

    EventsListViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
        context = itemView.getContext();
    }

    void bind(final Event event, final EventsListAdapter.OnEventClickListener listener) {
        // Turns off Picasso's debug indicators on the shared instance each time a row binds.
        Picasso.with(context).setIndicatorsEnabled(false);
        // Radius 12 and margin 0, rounding only the top corners; fit waits until the view is
        // measured, and centerCrop then fills it.
        Picasso.with(context).load(event.getPrimaryPhoto().getDownloadUrl()).placeholder(R.drawable.events_image_placeholder).transform(new RoundedCornersTransformation(12, 0, RoundedCornersTransformation.CornerType.TOP)).fit().centerCrop().into(eventImageView);

        eventName.setText(event.getName().getLocalisedText(context));
        eventCategory.setText(event.getLocalisedCategory(context));
        eventCategory.setCompoundDrawablesWithIntrinsicBounds(IconResources.getWhiteIconRes(event.getCategory()), 0, 0, 0);

        eventTime.setText(event.getEventTimes(context));

        eventPlace.setText(event.getAddress());
        eventPrice.setText(event.getPriceWithCurrency(context));

        // Distance from the last known device location to the event as an int, formatted into text
        // with the context's resources.
        int distance = DistanceFormatter.distanceBetween(LastLocation.getLocation(), event.getLocation());
        String roundedDistance = DistanceFormatter.formatDistance(context, distance);
        eventDistance.setText(roundedDistance);

        if(event.isWheelchairAccess()) {
            accessibilityIcon.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the icon's space, so the row layout doesn't shift; the explicit
            // reset also clears the icon on recycled rows.
            accessibilityIcon.setVisibility(View.INVISIBLE);
        }

        // Set again on every bind, so a recycled row reports its current event and not the one it
        // showed before.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onEventClick(event);
            }
        });
    }
}
