/*
 * Serves pager pages from a list of Fragments held by reference, and getData returns that same
 * list.
 */
package com.brasatia.qiyifinance.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

public class SimpleFragmentAdapter extends FragmentPagerAdapter {

    private List<Fragment> fragments;

    /**
     * This constructor leaves the list null, so getCount and getItem throw NullPointerException.
     */
    public SimpleFragmentAdapter(FragmentManager fm) {
        super(fm);
    }

    public SimpleFragmentAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    public List<Fragment> getData() {
        return fragments;
    }
}
