/*
 * Shows a three-page AR help dialog. newInstance stores the billboard-text flag in the arguments,
 * and onCreateView passes it to HelpPagerAdapter and wires up the pager, three indicator dots and
 * a close button. onPageSelected fills the dot of the current page and tracks the highest page
 * reached, and onStop reports that count to the host activity, which onAttach requires to
 * implement OnHelpDialogStopListener. onStart sizes the dialog window to a fraction of the screen.
 */
package com.EvmeBex.WAMLibrary.ui.feature.help;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import app.EvmeBex.WorldAroundMe.R;

import com.EvmeBex.WAMLibrary.ui.adapter.HelpPagerAdapter;

public class HelpArDialogFragment extends BaseDialogFragment implements ViewPager.OnPageChangeListener {
    private static final String ARG_SHOW_TEXT_ON_BILLBOARD = "showTextOnBillboard";
    private static final int PAGE_COUNT = 3;
    private Bitmap filledDotBitmap, outlineDotBitmap;
    /**
     * A 1-based page count that starts at 1 because the first page counts as viewed when the
     * dialog opens; it only ever grows.
     */
    private int maxPageViewed = 1;
    private ImageView firstDot, secondDot, thirdDot;
    private OnHelpDialogStopListener listener;

    public static HelpArDialogFragment newInstance(boolean showTextOnBillboard) {
        HelpArDialogFragment fragment = new HelpArDialogFragment();
        Bundle args = new Bundle();
        args.putBoolean(ARG_SHOW_TEXT_ON_BILLBOARD, showTextOnBillboard);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host that does not implement the listener fails at attach time with a message
            // naming the activity, instead of failing later in onStop.
            listener = (OnHelpDialogStopListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnHelpDialogStopListener.");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.help_ar, container, false);
        Bundle bundle = getArguments();
        // Missing arguments default to no billboard text.
        boolean showTextOnBillboard = false;
        if (bundle != null) {
            showTextOnBillboard = bundle.getBoolean(ARG_SHOW_TEXT_ON_BILLBOARD);
        }
        HelpPagerAdapter helpPagerAdapter = new HelpPagerAdapter(getChildFragmentManager(), PAGE_COUNT, showTextOnBillboard);
        ViewPager pager = (ViewPager) view.findViewById(R.id.helpARViewPager);
        // A limit equal to the page count keeps every page alive, so swiping back does not rebuild
        // earlier pages.
        pager.setOffscreenPageLimit(PAGE_COUNT); // Keep all three views in memory
        pager.setAdapter(helpPagerAdapter);
        pager.addOnPageChangeListener(this);

        firstDot = (ImageView) view.findViewById(R.id.helpARScrollDot1);
        secondDot = (ImageView) view.findViewById(R.id.helpARScrollDot2);
        thirdDot = (ImageView) view.findViewById(R.id.helpARScrollDot3);
        // Both bitmaps are decoded once here and reused on every page change.
        filledDotBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.circle_filled);
        outlineDotBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.circle_outline);
        ImageView closeButton = (ImageView) view.findViewById(R.id.helpARCloseButton);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDialog().dismiss();
            }
        });
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            int width = getActivity().getResources().getDisplayMetrics().widthPixels;
            int height = getActivity().getResources().getDisplayMetrics().heightPixels;
            // A base of 1 returns the raw fraction, so if it were 0.9 on a 1080x1920 screen the
            // window would become 972x1728 after truncation to int.
            float overlayCoverage = getActivity().getResources().getFraction(R.fraction.ar_help_screen_overlay_coverage, 1, 1);
            dialog.getWindow().setLayout((int) (width * overlayCoverage), (int) (height * overlayCoverage));
        }
    }

    /**
     * Send the max number of pages viewed by the user to the listener
     */
    @Override
    public void onStop() {
        super.onStop();
        // The count is sent as a string such as "3", and because onStop also runs when the dialog
        // leaves the screen without being dismissed, it can be reported more than once.
        listener.onHelpDialogStop(String.valueOf(maxPageViewed));
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {
    }

    @Override
    public void onPageSelected(int i) {
        // Positions other than 0, 1 and 2 leave the dots unchanged, but still pass through the
        // maximum check below.
        switch (i) {
            case 0:
                firstDot.setImageBitmap(filledDotBitmap);
                secondDot.setImageBitmap(outlineDotBitmap);
                thirdDot.setImageBitmap(outlineDotBitmap);
                break;
            case 1:
                firstDot.setImageBitmap(outlineDotBitmap);
                secondDot.setImageBitmap(filledDotBitmap);
                thirdDot.setImageBitmap(outlineDotBitmap);
                break;
            case 2:
                firstDot.setImageBitmap(outlineDotBitmap);
                secondDot.setImageBitmap(outlineDotBitmap);
                thirdDot.setImageBitmap(filledDotBitmap);
                break;
        }
        // Example: visiting pages 0, 2, then 1 sets maxPageViewed to 3 on page 2, and returning to
        // 1 leaves it at 3.
        if (i + 1 > maxPageViewed) {
            maxPageViewed = i + 1;
        }
    }

    @Override
    public void onPageScrollStateChanged(int i) {
    }

    public interface OnHelpDialogStopListener {
        void onHelpDialogStop(String action2);
    }
}
