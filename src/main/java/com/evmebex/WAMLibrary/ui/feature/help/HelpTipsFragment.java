/*
 * Pager page that inflates the radar help layout and fills its bottom text with the helpARPage3
 * string; it takes no arguments and keeps no state between views.
 */
package com.EvmeBex.WAMLibrary.ui.feature.help;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.EvmeBex.WorldAroundMe.R;

public class HelpTipsFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.help_ar_pager_fragment_radar, container, false);
        TextView bottomTextView = (TextView) view.findViewById(R.id.helpARBottomText);
        bottomTextView.setText(getString(R.string.helpARPage3));
        return view;
    }
}
