/*
 * Supplies a ViewPager with two pages. Each request builds a new fragment bound to the activity
 * and passes it a one-based page number in its argument bundle.
 */
package com.norralix.battery.doctor.viewpagerdemo;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.norralix.battery.doctor.Ocz_Details;

public class BatteryPagerAdapter extends FragmentPagerAdapter {
	/**
	 * Fixed page count returned by getCount.
	 */
	final int pageCount = 2;
	Activity activity;

	public BatteryPagerAdapter(FragmentManager fm, Ocz_Details activity) {
		super(fm);
		this.activity = activity;
	}

	@Override
	public Fragment getItem(int position) {
		MyFragment myFragment = MyFragment.newInstance(activity);
		Bundle data = new Bundle();
		// Pages are numbered from one: position 0 becomes page 1 (usage-time estimates) and
		// position 1 becomes page 2 (status details).
		data.putInt("current_page", position + 1);
		myFragment.setArguments(data);
		return myFragment;
	}

	@Override
	public int getCount() {
		return pageCount;
	}

}
