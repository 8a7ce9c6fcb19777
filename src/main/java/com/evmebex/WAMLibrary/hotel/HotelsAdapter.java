/*
 * Binds each entry of the host HotelsList's hotels list to a row view, and wires the row to start
 * HotelDetails. The adapter owns no data. The count, the row contents, the photo loader, the pin
 * bitmaps and the search context handed to the details screen are all read from fields of the host
 * at the moment of each call. So the host must fill hotels and call notifyDataSetChanged before
 * any rows appear. HotelViewHolder looks up the row's views once, when a row is inflated, so
 * binding only sets values on them.
 */
package com.EvmeBex.WAMLibrary.hotel;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.EvmeBex.WAMLibrary.R;
import com.android.volley.toolbox.NetworkImageView;

/**
 * The rows of the hotels list: photo, name, stars, guest rating with a pin in its colour,
 * distance and price. A row opens the hotel's details.
 */
class HotelsAdapter extends RecyclerView.Adapter<HotelsAdapter.HotelViewHolder> {
    /**
     * The activity whose fields supply every value shown; it is also the Context of the Intent and
     * the one that starts the details screen.
     */
    private final HotelsList host;
    private final LayoutInflater inflater;

    HotelsAdapter(HotelsList host, Context context) {
        this.host = host;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public HotelViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row itself; parent is still
        // passed so the layout's own size params are applied.
        return new HotelViewHolder(inflater.inflate(R.layout.hotel_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(HotelViewHolder holder, int position) {
        // Final so that the click listener made below captures the hotel bound now. A recycled
        // holder gets a fresh listener on its next bind, which replaces this one.
        final HotelsList.Hotel hotel = host.hotels.get(position);
        holder.image.setImageUrl(hotel.getImageUrl(), host.imageLoader);
        holder.name.setText(hotel.getName());
        // A rating of 0 or less hides the label, though its text is still set; a rating of 4 shows
        // "4 ★".
        holder.stars.setVisibility(hotel.getStarRating() > 0 ? View.VISIBLE : View.GONE);
        holder.stars.setText(hotel.getStarRating() + " ★");
        // A null guest rating shows " - " and, through pinFor, gets the red pin.
        holder.rating.setText(hotel.getGuestRating() != null ? hotel.getGuestRating() : " - ");
        holder.pin.setImageBitmap(pinFor(hotel.getGuestRating()));
        holder.distance.setText(hotel.getDistance());
        holder.price.setText(hotel.getPrice());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The extras carry the hotel's id, name and formatted distance, plus the host's
                // session, currency, destination and radius.
                Intent intent = new Intent(host, HotelDetails.class);
                intent.putExtra("hotelId", hotel.getId());
                intent.putExtra("hotelName", hotel.getName());
                intent.putExtra("hotelDistance", hotel.getDistance());
                intent.putExtra("sessionId", host.sessionId);
                intent.putExtra("currencyCode", host.currencyCode);
                intent.putExtra("destinationParam", host.destinationParam);
                intent.putExtra("radiusParam", host.radiusParam);
                host.startActivity(intent);
                // Recorded after the details screen is started, labelled with the hotel's name.
                host.trackEvent("Hotels List", "Hotel Click", hotel.getName());
            }
        });
    }

    /** Blue from 9 up, green from 8, yellow from 7, orange from 6, red below or unrated. */
    private Bitmap pinFor(String guestRating) {
        // Parsed as a double, so "8.5" fails the test for 9, passes the test for 8 and gives the
        // green pin; null counts as 0 and falls through to red.
        double rating = guestRating == null ? 0 : Double.parseDouble(guestRating);
        if (rating >= 9) return host.mapPinBlue;
        if (rating >= 8) return host.mapPinGreen;
        if (rating >= 7) return host.mapPinYellow;
        if (rating >= 6) return host.mapPinOrange;
        return host.mapPinRed;
    }

    @Override
    public int getItemCount() {
        // Read live from the host, so hotels added by a reply count at once; their rows are drawn
        // after the host notifies the adapter.
        return host.hotels.size();
    }

    static class HotelViewHolder extends RecyclerView.ViewHolder {
        final NetworkImageView image;
        final TextView name, stars, rating, distance, price;
        final ImageView pin;

        HotelViewHolder(View view) {
            super(view);
            // Each lookup runs once per inflated row; the casts need hotel_list_item to hold these
            // ids with these view types.
            image = (NetworkImageView) view.findViewById(R.id.hotel_item_image);
            name = (TextView) view.findViewById(R.id.hotel_item_name);
            stars = (TextView) view.findViewById(R.id.hotel_item_stars);
            rating = (TextView) view.findViewById(R.id.hotel_item_rating);
            pin = (ImageView) view.findViewById(R.id.hotel_item_pin);
            distance = (TextView) view.findViewById(R.id.hotel_item_distance);
            price = (TextView) view.findViewById(R.id.hotel_item_price);
        }
    }
}
