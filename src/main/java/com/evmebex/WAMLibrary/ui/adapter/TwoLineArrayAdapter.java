/*
 * Adapts a string array for a spinner-like control. The closed view always shows a fixed title
 * above the item at a fixed subtitle index. Each drop-down row shows the item at its own position.
 * Both view methods reuse recycled rows through a holder object kept in the row's tag, so view
 * lookups by id happen only when a row is first inflated.
 */
package com.EvmeBex.WAMLibrary.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import app.EvmeBex.WorldAroundMe.R;

public class TwoLineArrayAdapter extends ArrayAdapter<String> {

    private Context context;
    private int layoutResId;
    private String[] items;
    /**
     * Index into items whose text is the subtitle of the closed view; it must lie within the array
     * bounds and does not follow the position passed to getView.
     */
    private int subtitleIndex;
    private String title;

    public TwoLineArrayAdapter(Context context, int layoutResourceId, String[] items, int subtitleIndex, String title){
        super(context, layoutResourceId, items);
        this.context = context;
        this.items = items;
        this.subtitleIndex = subtitleIndex;
        this.title = title;
        this.layoutResId = layoutResourceId;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        DropDownViewHolder holder;

        // A recycled row already carries a DropDownViewHolder in its tag, so only a fresh row
        // needs inflating and id lookups.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.dropdown_list_item, parent, false);

            holder = new DropDownViewHolder();
            holder.textView = (TextView) convertView.findViewById(R.id.dropDownItem);

            convertView.setTag(holder);
        } else {
            holder = (DropDownViewHolder) convertView.getTag();
        }

        // position indexes items directly, so the array must have at least as many entries as the
        // count the base adapter reports for it.
        String item = items[position];
        holder.textView.setText(item);

        return convertView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // position is ignored here: every closed view shows the same title and
        // items[subtitleIndex], and the supplied layout must contain both action bar title ids
        // looked up below.
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        TitleViewHolder holder;

        if (convertView == null) {
            convertView = inflater.inflate(layoutResId, parent, false);

            holder = new TitleViewHolder();
            holder.titleView = (TextView) convertView.findViewById(com.facebook.R.id.action_bar_title);
            holder.subtitleView = (TextView) convertView.findViewById(com.facebook.R.id.action_bar_subtitle);

            convertView.setTag(holder);
        } else {
            holder = (TitleViewHolder) convertView.getTag();
        }

        holder.titleView.setText(title);
        holder.subtitleView.setText(items[subtitleIndex]);

        return convertView;
    }

    class TitleViewHolder {
        TextView titleView;
        TextView subtitleView;
    }

    public class DropDownViewHolder{
        TextView textView;
    }
}
