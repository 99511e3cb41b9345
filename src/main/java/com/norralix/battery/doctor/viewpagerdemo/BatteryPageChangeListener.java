/*
 * Gives ViewPager's page-change callbacks a battery-specific type, adding no methods.
 */
package com.norralix.battery.doctor.viewpagerdemo;

import android.support.v4.view.ViewPager;

public interface BatteryPageChangeListener extends ViewPager.OnPageChangeListener{}
