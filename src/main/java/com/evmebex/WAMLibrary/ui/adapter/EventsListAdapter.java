/*
 * Feeds a RecyclerView with event rows. Each row view is inflated and handed to a view holder,
 * which binds one event and forwards clicks to the shared listener.
 */
package com.EvmeBex.WAMLibrary.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.EvmeBex.WorldAroundMe.R;

import com.EvmeBex.WAMLibrary.data.database.model.genoa.Event;

import java.util.ArrayList;
import java.util.List;

public class EventsListAdapter extends RecyclerView.Adapter<EventsListViewHolder> {

    /**
     * The constructor replaces this empty list with the caller's list, so setEvents clears and
     * refills that caller's list in place.
     */
    private List<Event> events = new ArrayList<>();
    private final OnEventClickListener listener;

    public EventsListAdapter(List<Event> events, OnEventClickListener listener) {
        this.events = events;
        this.listener = listener;
    }

    @Override
    public EventsListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_events_list, parent, false);
        return new EventsListViewHolder(view);
    }

    @Override
    public void onBindViewHolder(EventsListViewHolder holder, int position) {
        // The single listener is passed to every row, so each click reports the event bound to
        // that position.
        holder.bind(events.get(position), listener);
    }

    @Override
    public int getItemCount() {
        return events.size();
    }

    /**
     * Replaces all contents and redraws every row; an empty list shows no rows.
     */
    public void setEvents(List<Event> newEvents){
        events.clear();
        events.addAll(newEvents);
        notifyDataSetChanged();
    }

    public interface OnEventClickListener {
        void onEventClick(Event event);
    }
}
