/*
 * Builds each row from host.filterItems and keeps the row's tick in step with the shared selection
 * lists of FilterLists. Which lists are used depends on host.currentViewFilter, read afresh at
 * every click, so the tab and filterItems must match when a row is tapped. A tick is saved by
 * finding the row's option value in the tab's value list and setting the same index in its
 * selection list. setDescription only affects rows bound after the call.
 */
package com.EvmeBex.WAMLibrary.hotel;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.EvmeBex.WAMLibrary.R;

import java.util.ArrayList;

/**
 * The rows of the filter screen's shown tab. Ticking a row chooses its option in FilterLists;
 * the radius tab (description mode) shows no hotel counts.
 */
class FilterAdapter extends RecyclerView.Adapter<FilterAdapter.FilterViewHolder> {
    private final HotelFilter host;
    private final LayoutInflater inflater;
    /**
     * Starts false, so counts are shown until setDescription(true) is called.
     */
    private boolean description;

    FilterAdapter(HotelFilter host, Context context) {
        this.host = host;
        inflater = LayoutInflater.from(context);
    }

    void setDescription(boolean description) {
        this.description = description;
    }

    @Override
    public FilterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FilterViewHolder(inflater.inflate(R.layout.hotel_filter_item, parent, false));
    }

    @Override
    public void onBindViewHolder(FilterViewHolder holder, int position) {
        final FilterItem item = host.filterItems.get(position);
        // Any checked-change listener is cleared before setChecked, so restoring a recycled row's
        // state fires none; the choice is recorded only by the click listener below.
        holder.check.setOnCheckedChangeListener(null);
        holder.check.setText(item.label);
        holder.check.setChecked(item.selected);
        // In description mode the count is blanked rather than hidden, so the row keeps its
        // layout.
        holder.count.setText(description ? "" : String.valueOf(item.count));
        holder.check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row's own flag and the shared list are both updated, so a later rebind shows
                // the same tick.
                item.selected = ((CheckBox) v).isChecked();
                ArrayList<? extends Number> values = values();
                // The value's position gives the index. For example, with star values [1, 2, 3, 4,
                // 5], a row whose value is 4 sets index 3 of starRatingSelected.
                selections().set(values.indexOf(item.value), item.selected);
            }
        });
    }

    /** The option values of the shown tab, in FilterLists' order. */
    private ArrayList<? extends Number> values() {
        // Any view that is none of the five named tabs, the radius tab among them, falls to the
        // radius lists.
        switch (host.currentViewFilter) {
            case HotelFilter.STAR_RATING_VIEW: return FilterLists.starRatingValues;
            case HotelFilter.PROPERTY_TYPE_VIEW: return FilterLists.propertyTypeIds;
            case HotelFilter.FACILITY_VIEW: return FilterLists.facilityIds;
            case HotelFilter.THEME_VIEW: return FilterLists.themeIds;
            case HotelFilter.DEAL_VIEW: return FilterLists.dealIds;
            default: return FilterLists.radiusValues;
        }
    }

    /**
     * Must pick the selection list that matches values() index for index, or a tick lands on
     * another option.
     */
    private ArrayList<Boolean> selections() {
        switch (host.currentViewFilter) {
            case HotelFilter.STAR_RATING_VIEW: return FilterLists.starRatingSelected;
            case HotelFilter.PROPERTY_TYPE_VIEW: return FilterLists.propertyTypeSelected;
            case HotelFilter.FACILITY_VIEW: return FilterLists.facilitySelected;
            case HotelFilter.THEME_VIEW: return FilterLists.themeSelected;
            case HotelFilter.DEAL_VIEW: return FilterLists.dealSelected;
            default: return FilterLists.radiusSelected;
        }
    }

    @Override
    public int getItemCount() {
        return host.filterItems.size();
    }

    static class FilterViewHolder extends RecyclerView.ViewHolder {
        final CheckBox check;
        final TextView count;

        FilterViewHolder(View view) {
            super(view);
            check = (CheckBox) view.findViewById(R.id.filter_item_check);
            count = (TextView) view.findViewById(R.id.filter_item_count);
        }
    }
}
