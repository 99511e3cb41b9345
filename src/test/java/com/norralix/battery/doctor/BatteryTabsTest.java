/*
 * Robolectric tests of the tab bar and the Battery tab, using helpers inherited from DeviceTest to
 * set a battery reading, start an activity and read views back. One test checks the level text,
 * the recorded screen size category and the Optimize button. The other starts each of the five
 * screens in turn and clicks every tab except the current one.
 */
package com.norralix.battery.doctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.BatteryManager;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.annotation.Config;

import unnamed.BatteryConstants;

public class BatteryTabsTest extends DeviceTest {

	@Test
	@Config(qualifiers = "large")
	public void batteryTabShowsLevelRecordsScreenSizeAndOpensOptimizer() {
		battery(45, 0, BatteryManager.BATTERY_STATUS_DISCHARGING);
		MainActivity main = start(MainActivity.class);

		assertEquals("45%", text(main, R.id.txtbattery_text));
		assertEquals(45, BatteryConstants.batteryInfo.getLevel());
		assertEquals(Configuration.SCREENLAYOUT_SIZE_LARGE, BatteryConstants.screenSizeCategory);
		assertEquals(Configuration.SCREENLAYOUT_SIZE_LARGE, prefs().getInt("devicesize_flag", 0));

		// This reading arrives while the activity is resumed, so the receiver registered in
		// onResume must redraw the text without a restart.
		battery(46, 0, BatteryManager.BATTERY_STATUS_DISCHARGING);
		assertEquals("46%", text(main, R.id.txtbattery_text));

		main.findViewById(R.id.btnoptimize).performClick();
		assertEquals(Ocz_Optimize_screen.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void eachTabStartsItsScreenAndFinishesTheCurrentOne() {
		battery(50, 0, BatteryManager.BATTERY_STATUS_DISCHARGING);
		List<Class<? extends Activity>> screens = Arrays.asList(MainActivity.class,
				Ocz_Charge.class, Ocz_Mode_Setting_List.class, Ocz_Details.class,
				Ocz_Task_Killer.class);
		int[] tabs = { R.id.llBattery, R.id.llCharge, R.id.llMode, R.id.llbatttery_Details,
				R.id.llTask_Killer };
		// Each screen is started fresh. A click only records the started intent, so one screen can
		// be clicked through all four other tabs, and each click is checked by taking the next
		// started activity.
		for (int current = 0; current < tabs.length; current++) {
			Activity screen = start(screens.get(current));
			assertEquals(R.drawable.gradient_header_tab_click,
					background(screen.findViewById(tabs[current])));
			for (int tab = 0; tab < tabs.length; tab++) {
				if (tab != current) {
					assertEquals(R.drawable.gradient_header_tab,
							background(screen.findViewById(tabs[tab])));
					screen.findViewById(tabs[tab]).performClick();
					assertEquals(screens.get(tab).getName(), shadowOf(screen)
							.getNextStartedActivity().getComponent().getClassName());
				}
			}
			// Checked once after the inner loop: the first tab click already calls finish on the
			// screen.
			assertTrue(screen.isFinishing());
		}
	}
}
