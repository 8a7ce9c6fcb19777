/*
 * Supplies the photo pager of HotelDetails with one NetworkImageView per URL in the host's
 * imageUrls. Each view is created when the pager asks for it and loaded through the host's
 * imageLoader.
 */
package com.EvmeBex.WAMLibrary.hotel;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.volley.toolbox.NetworkImageView;

/** The hotel's photos, one page each. */
class ImagePagerAdapter extends PagerAdapter {
    private final HotelDetails host;

    ImagePagerAdapter(HotelDetails host) {
        this.host = host;
    }

    @Override
    public int getCount() {
        return host.imageUrls.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the view itself as the page's key, so identity is the match.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        NetworkImageView image = new NetworkImageView(host);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        image.setImageUrl(host.imageUrls.get(position), host.imageLoader);
        container.addView(image);
        return image;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object is the very view instantiateItem added, so it can be removed directly.
        container.removeView((View) object);
    }
}
