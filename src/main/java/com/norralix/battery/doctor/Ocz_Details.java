/*
 * Shows the details pager and keeps the shared header naming the page on screen. The pager's
 * adapter supplies the pages, and this activity, as the page-change listener, rewrites the header
 * on each selection. The tab bar is set up last, with the details tab marked as current.
 */
package com.norralix.battery.doctor;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.norralix.battery.doctor.viewpagerdemo.BatteryPageChangeListener;
import com.norralix.battery.doctor.viewpagerdemo.BatteryPagerAdapter;

import unnamed.FontLoader;

/**
 * Details tab: a pager of two pages, the usage times and the battery status. The header names
 * the page shown.
 */
public class Ocz_Details extends FragmentActivity implements BatteryPageChangeListener {

	private TextView txtHeading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bt_details);

		txtHeading = (TextView) findViewById(R.id.txtinfoname);
		txtHeading.setTypeface(FontLoader.getTypeface(this));

		ViewPager pager = (ViewPager) findViewById(R.id.vpdetails);
		pager.setAdapter(new BatteryPagerAdapter(getSupportFragmentManager(), this));
		pager.setOnPageChangeListener(this);
		// Setting the listener does not report the page already showing, so the first title is set
		// by hand. Without this call the header would keep the layout's own text until the first
		// swipe.
		onPageSelected(pager.getCurrentItem());

		MainActivity.setupTabs(this, R.id.llbatttery_Details);
	}

	@Override
	public void onPageSelected(int position) {
		// Only position 0 maps to Usage Times; every other position gets Battery Status.
		txtHeading.setText(getString(position == 0 ? R.string.Usage_Times
				: R.string.Battery_Status));
	}

	/**
	 * Required by the listener interface; scrolling needs no change to the header.
	 */
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
