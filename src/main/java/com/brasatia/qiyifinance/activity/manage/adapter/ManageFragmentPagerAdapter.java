/*
 * Supplies a ViewPager with fragments from a list given at construction; only the two-argument
 * constructor sets that list, which getCount, getItem and getData read.
 */
package com.brasatia.qiyifinance.activity.manage.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

public class ManageFragmentPagerAdapter extends FragmentPagerAdapter {

	private List<Fragment> fragments;
	
	public ManageFragmentPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	public ManageFragmentPagerAdapter(FragmentManager fm, List<Fragment> list) {
		super(fm);
		fragments = list;
	}

	@Override
	public int getCount() {
		// The page count follows the list size at each call.
		return fragments.size();
	}

	@Override
	public Fragment getItem(int index) {
		return fragments.get(index);
	}

	public List<Fragment> getData(){
		return fragments;
	}
}
