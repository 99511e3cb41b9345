/*
 * Checks the Details screen that the main screen opens. Its usage page scales full-charge hours by
 * the charge level. Its status page reports the battery broadcast's health, capacity, temperature,
 * voltage, technology, charge state and plug source. Each test sends a broadcast, opens the screen
 * through openDetails and reads view texts, text sizes or the resource behind an image through
 * DeviceTest's helpers. Saved details must be in the preferences before the screen opens.
 */
package com.norralix.battery.doctor;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.BatteryManager;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

public class DetailsTest extends DeviceTest {

	/** The Details tab, opened from the app's start as a user opens it. */
	private Activity openDetails(int level, int plugged, int status) throws Exception {
		// The sticky broadcast is sent before any screen starts, so the screens find it as soon as
		// they register for battery changes.
		battery(level, plugged, status);
		return open(start(MainActivity.class), R.id.llbatttery_Details);
	}

	@Test
	public void usagePageScalesTheFullChargeHoursByTheLevel() throws Exception {
		Activity details = openDetails(50, 0, BatteryManager.BATTERY_STATUS_DISCHARGING);

		assertEquals(details.getString(R.string.Usage_Times), text(details, R.id.txtinfoname));
		// At 50 % each figure is half its full-charge hours: 200 h of standby stands for 400 h,
		// and 6 h of phone for 12 h.
		assertEquals("200 h", text(details, R.id.txtstandby));
		assertEquals("6 h", text(details, R.id.txtphone));
		assertEquals("4 h", text(details, R.id.txtNetwork));
		assertEquals("20 h", text(details, R.id.txtMusic));
		assertEquals("4 h", text(details, R.id.txtVideo));
	}

	@Test
	public void savedDetailsOverrideTheHoursAndCapacity() throws Exception {
		prefs().edit().putString("battery_details", "{\"standbyTime\":\"300\",\"phoneTime\":\"10\","
				+ "\"networkTime\":\"9\",\"musicTime\":\"50\",\"videoTime\":\"7\","
				+ "\"capacity\":\"3000\"}").commit();
		Activity details = openDetails(33, 0, BatteryManager.BATTERY_STATUS_DISCHARGING);

		// At 33 % the saved figures are cut down, not rounded: 300 × 0.33 = 99, 10 × 0.33 = 3.3
		// gives 3, 9 × 0.33 = 2.97 gives 2, 50 × 0.33 = 16.5 gives 16, and 3000 mAh gives 990.
		assertEquals("99 h", text(details, R.id.txtstandby));
		assertEquals("3 h", text(details, R.id.txtphone));
		assertEquals("2 h", text(details, R.id.txtNetwork));
		assertEquals("16 h", text(details, R.id.txtMusic));
		assertEquals("2 h", text(details, R.id.txtVideo));
		assertEquals("990mAH", text(details, R.id.txtcrntbattery));

		// the pages that the system recreates with the tab still show them
		Activity recreated = Robolectric.buildActivity(Ocz_Details.class).setup().recreate().get();
		// The screen is built directly here, with the details still saved and the 33 % broadcast
		// still sticky.
		assertEquals("99 h", text(recreated, R.id.txtstandby));
		assertEquals("990mAH", text(recreated, R.id.txtcrntbattery));
	}

	@Test
	@Config(qualifiers = "xlarge-xhdpi")
	public void extraLargeScreensShowBothPagesIn18sp() throws Exception {
		Activity details = openDetails(50, 0, BatteryManager.BATTERY_STATUS_DISCHARGING);
		// getTextSize is in pixels, so 18 sp is converted with the display's scaled density before
		// comparing.
		float sp18 = 18 * details.getResources().getDisplayMetrics().scaledDensity;
		// Standby sits on the usage page and health on the status page, so one label of each page
		// is checked.
		assertEquals(sp18, ((TextView) details.findViewById(R.id.lblstandby)).getTextSize(), 0.01);
		assertEquals(sp18, ((TextView) details.findViewById(R.id.txthealth)).getTextSize(), 0.01);
	}

	@Test
	public void statusPageShowsTheBatteryState() throws Exception {
		Activity details = openDetails(50, BatteryManager.BATTERY_PLUGGED_AC,
				BatteryManager.BATTERY_STATUS_CHARGING);
		((ViewPager) details.findViewById(R.id.vpdetails)).setCurrentItem(1);

		assertEquals(details.getString(R.string.Battery_Status), text(details, R.id.txtinfoname));
		assertEquals("Good", text(details, R.id.txthealth));
		assertEquals("1000mAH", text(details, R.id.txtcrntbattery));
		// The broadcast's temperature of 300 is in tenths of a degree, giving 30.0℃, and its
		// voltage of 4100 is shown as is in mV.
		assertEquals("30.0℃", text(details, R.id.txttemperature));
		assertEquals("4100mV", text(details, R.id.txtvoltage));
		assertEquals("Li-ion", text(details, R.id.txttechonlogy));
		assertEquals("Charging", text(details, R.id.txtstatus));
		assertEquals(R.drawable.status_charge_icon, image(details.findViewById(R.id.imgstatus)));
		assertEquals("AC", text(details, R.id.txtplugged));
	}

	@Test
	public void statusIconMarksChargingAndFullApartFromTheRest() throws Exception {
		Activity full = openDetails(100, BatteryManager.BATTERY_PLUGGED_USB,
				BatteryManager.BATTERY_STATUS_FULL);
		assertEquals("Full", text(full, R.id.txtstatus));
		assertEquals(R.drawable.status_charge_icon, image(full.findViewById(R.id.imgstatus)));

		Activity notCharging = openDetails(90, BatteryManager.BATTERY_PLUGGED_USB,
				BatteryManager.BATTERY_STATUS_NOT_CHARGING);
		assertEquals("Not charging", text(notCharging, R.id.txtstatus));
		// Not charging, although plugged in over USB, gets the uncharged icon, while Full shares
		// the charging one.
		assertEquals(R.drawable.status_uncharge_icon,
				image(notCharging.findViewById(R.id.imgstatus)));
	}
}
