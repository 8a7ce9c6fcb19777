/*
 * Pager page that shows the billboard help layout with the helpARPage2 string as its bottom text.
 * newInstance stores whether sample text should appear on the billboard, and onCreateView blanks
 * the billboard's place name, distance and rating labels when that flag is false.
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

public class HelpIntroFragment extends Fragment {
    private static final String ARG_SHOW_TEXT_ON_BILLBOARD = "showTextOnBillboard";

    /**
     * The flag travels in the arguments bundle rather than a field, so it is still there when the
     * fragment is re-created.
     */
    public static HelpIntroFragment newInstance(boolean showTextOnBillboard) {
        HelpIntroFragment fragment = new HelpIntroFragment();
        Bundle args = new Bundle();
        args.putBoolean(ARG_SHOW_TEXT_ON_BILLBOARD, showTextOnBillboard);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.help_ar_pager_fragment_billboard, container, false);
        Bundle bundle = getArguments();
        // With no arguments the flag is false, which clears the billboard labels.
        boolean showTextOnBillboard = false;
        if (bundle != null) {
            showTextOnBillboard = bundle.getBoolean(ARG_SHOW_TEXT_ON_BILLBOARD);
        }
        TextView bottomTextView = (TextView) view.findViewById(R.id.helpARBottomText);
        bottomTextView.setText(getString(R.string.helpARPage2));

        // When the flag is false, the three labels are set to empty text instead of being hidden,
        // so the billboard keeps its size and layout.
        if (!showTextOnBillboard) {
            TextView textViewBillboardPlaceName = (TextView) view.findViewById(R.id.helpARBillboardPlaceName);
            TextView textViewBillboardPlaceNameDistance = (TextView) view.findViewById(R.id.helpARBillboardPlaceNameDistance);
            TextView textViewBillboardPlaceNameRating = (TextView) view.findViewById(R.id.helpARBillboardPlaceNameRating);
            textViewBillboardPlaceName.setText("");
            textViewBillboardPlaceNameDistance.setText("");
            textViewBillboardPlaceNameRating.setText("");
        }
        return view;
    }
}
