/*
 * Supplies the place details tabs: info, reviews and map fragments at positions 0 to 2, with
 * matching localised titles. The info and map fragments receive the same arguments bundle, while
 * reviews gets none.
 */
package com.EvmeBex.WAMLibrary.ui.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import app.EvmeBex.WorldAroundMe.R;

import com.EvmeBex.WAMLibrary.ui.feature.placedetails.PlaceDetailsFragment;
import com.EvmeBex.WAMLibrary.ui.feature.placedetails.PlaceMapFragment;
import com.EvmeBex.WAMLibrary.ui.feature.placedetails.PlaceReviewsFragment;

import java.util.ArrayList;

public class PlaceDetailsPagerAdapter extends FragmentPagerAdapter {

    private int pageCount;
    private final ArrayList<String> titles;
    private Bundle arguments;

    public PlaceDetailsPagerAdapter(Context context, FragmentManager fm, Bundle arguments, int pageCount) {
        super(fm);
        this.arguments = arguments;
        this.pageCount = pageCount;
        // Titles are stored in page order and getPageTitle indexes this list, so a position above
        // 2 throws IndexOutOfBoundsException.
        titles = new ArrayList<>();
        titles.add(context.getString(R.string.info));
        titles.add(context.getString(R.string.reviews));
        titles.add(context.getString(R.string.map));
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;
        switch (position) {
            case 0:
                fragment = new PlaceDetailsFragment();
                // The same Bundle instance is shared by the info and map fragments.
                fragment.setArguments(arguments);
                break;
            case 1:
                fragment = new PlaceReviewsFragment();
                break;
            case 2:
                fragment = new PlaceMapFragment();
                fragment.setArguments(arguments);
                break;
        }
        return fragment;
    }

    @Override
    public int getCount() {
        // The caller supplies this count; with 2, the map tab is not shown.
        return pageCount;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }
}
