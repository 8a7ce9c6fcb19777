/*
 * Pages through a list of event photos, inflating one view per page and loading each photo's URL
 * into it with Picasso. Each page's progress bar is hidden once loading succeeds or fails. The
 * inflated root view is itself the page object, so isViewFromObject compares identity and
 * destroyItem removes that same view.
 */
package com.EvmeBex.WAMLibrary.ui.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import app.EvmeBex.WorldAroundMe.R;

import com.EvmeBex.WAMLibrary.data.database.model.genoa.Photo;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.List;

import unnamed.Log;

public class EventPhotosPagerAdapter extends PagerAdapter {

    private Context context;
    /**
     * The list is held by reference and read by getCount and every page, so changes to it need
     * notifyDataSetChanged.
     */
    private List<Photo> photos;
    private LayoutInflater inflater;

    public EventPhotosPagerAdapter(Context context, List<Photo> photos) {
        this.context = context;
        this.photos = photos;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return photos.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        View itemView = inflater.inflate(R.layout.item_viewpager_event_photos, container, false);

        ImageView imageView = (ImageView) itemView.findViewById(R.id.imageview_viewpager_event_photos);
        final ProgressBar progressBar = (ProgressBar) itemView.findViewById(R.id.progressbar_viewpager_event_photos);
        Log.info("position: " + position);
        Log.info("Photo url: " + photos.get(position).getDownloadUrl());

        // Both callbacks hide the spinner, so a failed load leaves an empty image instead of a
        // spinner that never stops.
        Picasso.with(context).load(photos.get(position).getDownloadUrl()).into(imageView, new Callback() {
            @Override
            public void onSuccess() {
                progressBar.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onError() {
                progressBar.setVisibility(View.INVISIBLE);
            }
        });

        container.addView(itemView);
        return itemView;
    }


    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The cast assumes the item layout's root is a RelativeLayout; any other root type throws
        // ClassCastException here.
        container.removeView((RelativeLayout) object);
    }
}
