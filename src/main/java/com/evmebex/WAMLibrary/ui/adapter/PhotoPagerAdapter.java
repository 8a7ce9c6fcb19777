/*
 * Pages through event photos on the detail screen. Each page is inflated and loads its photo with
 * a placeholder, a center crop and a gradient transformation, and a tap reports its position to
 * the click listener. The inflated root view is the page object, matched by identity and removed
 * in destroyItem.
 */
package com.EvmeBex.WAMLibrary.ui.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.EvmeBex.WorldAroundMe.R;

import com.EvmeBex.WAMLibrary.data.database.model.genoa.Photo;
import com.squareup.picasso.Picasso;

import java.util.List;

import unnamed.GradientTransformation;
import unnamed.Log;

public class PhotoPagerAdapter extends PagerAdapter {

    private Context context;
    private List<Photo> photos;
    private OnPhotoClickListener listener;
    private LayoutInflater inflater;

    public interface OnPhotoClickListener {
        void onPhotoClick(int position);
    }

    public PhotoPagerAdapter(Context context, List<Photo> photos, OnPhotoClickListener listener) {
        this.context = context;
        this.photos = photos;
        this.listener = listener;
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
        View itemView = inflater.inflate(R.layout.item_viewpager_event_details, container, false);

        // Each page is inflated fresh, so the position captured here always matches the photo
        // shown on it.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.debug("View pager click: " + position);
                listener.onPhotoClick(position);
            }
        });

        ImageView imageView = (ImageView) itemView.findViewById(R.id.imageview_viewpager_event_details);
        Log.info("position: " + position);
        Log.info("Photo url: " + photos.get(position).getDownloadUrl());
        // fit waits until the view has been measured, centerCrop then fills it, and the gradient
        // transformation is applied to the cropped image.
        Picasso.with(context).load(photos.get(position).getDownloadUrl()).placeholder(R.drawable.events_image_placeholder).fit().centerCrop().transform(new GradientTransformation(0.1f)).into(imageView);

        container.addView(itemView);
        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The cast assumes the page layout's root is a LinearLayout; any other root type throws
        // ClassCastException here.
        container.removeView((LinearLayout) object);
    }
}
