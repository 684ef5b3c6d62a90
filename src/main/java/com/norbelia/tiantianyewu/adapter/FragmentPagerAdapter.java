/*
 * Serves a fixed list of Fragments to a ViewPager by position, with the page count taken from the
 * list size.
 */
package com.norbelia.tiantianyewu.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import java.util.List;

/**
 * ViewPager的Fragment适配器.
 */
public class FragmentPagerAdapter extends android.support.v4.app.FragmentPagerAdapter {

	private List<Fragment> mFragments;

	public FragmentPagerAdapter(Context context, List<Fragment> fragments) {
		// The context must be a FragmentActivity; any other context makes this cast throw
		// ClassCastException.
		super(((FragmentActivity) context).getSupportFragmentManager());
		mFragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		return mFragments.get(position);
	}

	@Override
	public int getCount() {
		return mFragments.size();
	}
}
