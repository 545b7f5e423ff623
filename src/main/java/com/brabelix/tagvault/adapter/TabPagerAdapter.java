package com.brabelix.tagvault.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * Pager over MainActivity's tab fragments, one page per fragment in array order. The tabs have no
 * titles: the host sets an icon on each tab from the icon text resources once the TabLayout is
 * attached.
 */
public class TabPagerAdapter extends FragmentPagerAdapter {

    private final Fragment[] fragments;

    /**
     * iconTextRes runs parallel to fragments; the icons themselves are set by the host.
     */
    public TabPagerAdapter(FragmentManager fragmentManager, int[] iconTextRes, Fragment[] fragments) {
        super(fragmentManager);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments[position];
    }

    @Override
    public int getCount() {
        return fragments.length;
    }
}
