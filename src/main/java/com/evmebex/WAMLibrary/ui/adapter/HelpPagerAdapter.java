/*
 * Supplies the help screen's pages: the intro, tips and FAQ fragments at positions 0 to 2, with
 * the intro told whether it is enabled. The caller supplies the page count, so it decides how many
 * of these pages appear.
 */
package com.EvmeBex.WAMLibrary.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.EvmeBex.WAMLibrary.ui.feature.help.HelpFaqFragment;
import com.EvmeBex.WAMLibrary.ui.feature.help.HelpIntroFragment;
import com.EvmeBex.WAMLibrary.ui.feature.help.HelpTipsFragment;

public class HelpPagerAdapter extends FragmentPagerAdapter {

    private int pageCount;
    private final boolean introEnabled;

    public HelpPagerAdapter(FragmentManager fm, int pageCount, boolean introEnabled) {
        super(fm);
        this.pageCount = pageCount;
        this.introEnabled = introEnabled;
    }

    @Override
    public Fragment getItem(int position) {
        // Only positions 0 to 2 produce a fragment and all others return null, so pageCount has to
        // stay at 3 or less.
        Fragment fragment = null;
        switch (position) {
            case 0:
                fragment = HelpIntroFragment.newInstance(introEnabled);
                break;
            case 1:
                fragment = new HelpTipsFragment();
                break;
            case 2:
                fragment = new HelpFaqFragment();
                break;
        }
        return fragment;
    }

    @Override
    public int getCount() {
        return pageCount;
    }
}
