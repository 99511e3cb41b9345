/*
 * Robolectric tests of the Charge tab, Ocz_Charge, driven by battery readings from the inherited
 * helper. They cover the level text and fill bar, the plug label and icon, the three charge stages
 * with the colours of their connecting lines, the touch tips on the stage icons and the battery
 * image's link to the system power-usage screen. The stage tests pin the thresholds: 80 % still
 * counts as fast charging, 81 % moves to full charge, a full status moves to trickle, and
 * unplugging resets every stage to Waiting.
 */
package com.norralix.battery.doctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.BatteryManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

import org.junit.Test;

public class ChargeTest extends DeviceTest {
	private static final int CHARGING = BatteryManager.BATTERY_STATUS_CHARGING;

	@Test
	public void chargeTabShowsLevelFillPlugAndStage() {
		battery(50, BatteryManager.BATTERY_PLUGGED_AC, CHARGING);
		Ocz_Charge charge = start(Ocz_Charge.class);

		assertEquals("50%", text(charge, R.id.txtbattery_text));
		// The full bar is 200 dp, converted with the device density and rounded: at density 2 that
		// is 400 px, so a 50 % reading must give 200, using integer halving.
		int fullWidth = Math.round(200 * app.getResources().getDisplayMetrics().density);
		assertEquals(fullWidth / 2, charge.findViewById(R.id.llfillrect).getLayoutParams().width);
		assertEquals("AC", text(charge, R.id.txtimgchargeicon));
		assertEquals(R.drawable.plug_32, image(charge.findViewById(R.id.imgchargeicon)));
		// At 50 % and charging, only the first stage is under way.
		assertStages(charge, "Ongoing", "Waiting", "Waiting");
	}

	@Test
	public void stagesFollowThePercentAndPlug() {
		battery(80, BatteryManager.BATTERY_PLUGGED_USB, CHARGING);
		Ocz_Charge charge = start(Ocz_Charge.class);
		assertStages(charge, "Ongoing", "Waiting", "Waiting");
		assertEquals("USB", text(charge, R.id.txtimgchargeicon));
		assertEquals(R.drawable.usb_32, image(charge.findViewById(R.id.imgchargeicon)));
		// While only the fast stage runs, both lines keep the first colour. A line turns to the
		// second colour once the stage before it has finished.
		assertLines(charge, R.color.charge_line_first_color, R.color.charge_line_first_color);

		// One more percent crosses the threshold: 81 % marks fast charging finished and full
		// charge ongoing, so only the first line changes colour.
		battery(81, BatteryManager.BATTERY_PLUGGED_USB, CHARGING);
		assertStages(charge, "Finished", "Ongoing", "Waiting");
		assertLines(charge, R.color.charge_line_second_color, R.color.charge_line_first_color);

		// A full status starts the trickle stage, and the wireless plug code maps to the
		// "Wireless" label and the wifi36 icon.
		battery(100, BatteryManager.BATTERY_PLUGGED_WIRELESS, BatteryManager.BATTERY_STATUS_FULL);
		assertStages(charge, "Finished", "Finished", "Ongoing");
		assertEquals("Wireless", text(charge, R.id.txtimgchargeicon));
		assertEquals(R.drawable.wifi36, image(charge.findViewById(R.id.imgchargeicon)));
		assertLines(charge, R.color.charge_line_second_color, R.color.charge_line_second_color);

		// Unplugged and discharging at 100 %, everything resets: every stage waits, the plug icon
		// is GONE and both lines return to the first colour. So the stages follow the plug and the
		// status, not the level alone.
		battery(100, 0, BatteryManager.BATTERY_STATUS_DISCHARGING);
		assertStages(charge, "Waiting", "Waiting", "Waiting");
		assertEquals(View.GONE, charge.findViewById(R.id.imgchargeicon).getVisibility());
		assertLines(charge, R.color.charge_line_first_color, R.color.charge_line_first_color);
	}

	@Test
	public void touchingAStageShowsItsTipAloneForAboutTwoSeconds() throws Exception {
		battery(50, BatteryManager.BATTERY_PLUGGED_AC, CHARGING);
		Ocz_Charge charge = start(Ocz_Charge.class);

		// Touching a stage icon shows its tip in a popup; touching a second icon must hide the
		// first popup, so at most one tip is up at a time.
		PopupWindow fast = touch(charge, R.id.imgfastcharge);
		assertTrue(fast.isShowing());
		assertEquals(charge.getString(R.string.Use_Constant),
				text(fast.getContentView().findViewById(R.id.custom_toast_message)));

		PopupWindow trickle = touch(charge, R.id.imgtricklecharge);
		assertFalse(fast.isShowing());
		assertEquals(charge.getString(R.string.Use_Trickle),
				text(trickle.getContentView().findViewById(R.id.custom_toast_message)));

		// After a real second plus an idle, the tip must still show; idleUntil then waits up to
		// 3000 for it to close, which bounds its life to roughly one to four seconds.
		Thread.sleep(1000);
		idle();
		assertTrue(trickle.isShowing());
		idleUntil(() -> !trickle.isShowing(), 3000);
	}

	@Test
	public void batteryImageOpensPowerUsageWhereTheDeviceHasIt() {
		// as on a device, starting an activity that nothing resolves throws
		shadowOf(app).checkActivities(true);
		battery(50, BatteryManager.BATTERY_PLUGGED_AC, CHARGING);
		start(Ocz_Charge.class).findViewById(R.id.llbetteryimage).performClick();
		// With nothing resolving ACTION_POWER_USAGE_SUMMARY, the click must neither throw under
		// checkActivities nor start anything.
		assertNull(shadowOf(app).getNextStartedActivity());

		// A settings entry is registered for the action so that the package manager resolves it; a
		// fresh Ocz_Charge is then started, and its click must send exactly that action.
		ResolveInfo powerUsage = new ResolveInfo();
		powerUsage.activityInfo = new ActivityInfo();
		powerUsage.activityInfo.packageName = "com.android.settings";
		powerUsage.activityInfo.name = "com.android.settings.PowerUsageSummary";
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_POWER_USAGE_SUMMARY), powerUsage);
		Ocz_Charge charge = start(Ocz_Charge.class);
		charge.findViewById(R.id.llbetteryimage).performClick();
		assertEquals(Intent.ACTION_POWER_USAGE_SUMMARY,
				shadowOf(charge).getNextStartedActivity().getAction());
	}

	/**
	 * Sends a single ACTION_DOWN at (0, 0) straight to the icon and returns the popup the
	 * application shadow recorded last, which is the tip this touch opened.
	 */
	private static PopupWindow touch(Activity charge, int icon) {
		charge.findViewById(icon).dispatchTouchEvent(
				MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		return shadowOf(charge.getApplication()).getLatestPopupWindow();
	}

	/**
	 * Expected texts in stage order: fast, then full, then trickle.
	 */
	private static void assertStages(Activity charge, String fast, String full, String trickle) {
		assertEquals(fast, text(charge, R.id.txtfastcharge));
		assertEquals(full, text(charge, R.id.txtfullcharge));
		assertEquals(trickle, text(charge, R.id.txttricklecharge));
	}

	/**
	 * Compares each line's background colour with the resolved colour resource. The cast requires
	 * the backgrounds to be plain ColorDrawables; any other drawable fails with a
	 * ClassCastException.
	 */
	private static void assertLines(Activity charge, int fastColor, int fullColor) {
		assertEquals(charge.getColor(fastColor), ((ColorDrawable) charge
				.findViewById(R.id.imgfastcharge_line).getBackground()).getColor());
		assertEquals(charge.getColor(fullColor), ((ColorDrawable) charge
				.findViewById(R.id.imgfullcharge_line).getBackground()).getColor());
	}
}
