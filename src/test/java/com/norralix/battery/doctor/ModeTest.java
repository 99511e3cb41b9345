/*
 * Checks the custom power mode screen reached from the Mode list: its toggles, its brightness and
 * standby pickers, and how OK applies the choices and saves them while Cancel does neither. Each
 * test starts from device() and opens the screen through openCustomMode. Pickers are opened with
 * open, and returnResult hands each picker's result back to the mode screen by hand. Saved state
 * is read from the preference keys adMode_data and brightness.
 */
package com.norralix.battery.doctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import unnamed.BatteryConstants;

public class ModeTest extends DeviceTest {
	private WifiManager wifi;
	private AudioManager audio;
	private TelephonyManager telephony;

	/** A device with everything off, ringing normally, at 200 brightness and a 1 min timeout. */
	@Before
	public void device() {
		wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		wifi.setWifiEnabled(false);
		BluetoothAdapter.getDefaultAdapter().disable();
		audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
		ContentResolver.setMasterSyncAutomatically(false);
		telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		telephony.setDataEnabled(false);
		Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 200);
		Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 60000);
	}

	/** The custom mode screen, opened from the Mode tab for a result. */
	private Activity openCustomMode() {
		Activity modes = start(Ocz_Mode_Setting_List.class);
		modes.findViewById(R.id.lladvance_mode).performClick();
		// The list starts the mode for a result, so the intent comes from the started-for-result
		// record and must name the custom mode class.
		Intent intent = shadowOf(modes).getNextStartedActivityForResult().intent;
		assertEquals(Ocz_Advance_Customized_Mode.class.getName(),
				intent.getComponent().getClassName());
		return Robolectric.buildActivity(Ocz_Advance_Customized_Mode.class, intent).setup().get();
	}

	/** The picker's result goes back to the custom mode screen that asked for it. */
	private static void returnResult(Activity picker, Activity mode) {
		// The picker must have finished with RESULT_OK. Its own intent serves as the request that
		// the result answers.
		assertTrue(picker.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		shadowOf(mode).receiveResult(picker.getIntent(), Activity.RESULT_OK,
				shadowOf(picker).getResultIntent());
	}

	private int system(String name) throws Exception {
		return Settings.System.getInt(app.getContentResolver(), name);
	}

	@Test
	public void modeTabOpensTheCustomMode() {
		assertNotNull(openCustomMode());
	}

	@Test
	public void okAppliesTheCustomModeAndReopeningShowsIt() throws Exception {
		Activity mode = openCustomMode();
		// All five toggles start off, so one click each turns them on and shows on_btn.
		for (int toggle : new int[] { R.id.imgbtnadvance_wifi, R.id.imgbtnadvance_bluetooth,
				R.id.imgbtnadvance_vibrate, R.id.imgbtnadvance_sync,
				R.id.imgbtnadvance_Mobile_data }) {
			mode.findViewById(toggle).performClick();
			assertEquals(R.drawable.on_btn, background(mode.findViewById(toggle)));
		}
		mode.findViewById(R.id.btnadvancemodeok).performClick();

		assertTrue(wifi.isWifiEnabled());
		assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled());
		assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
		assertTrue(ContentResolver.getMasterSyncAutomatically());
		assertTrue(telephony.isDataEnabled());
		// The screen starts at 25 % and 10 seconds when nothing is saved. 25 % of the 0–255 range
		// is 25 × 255 / 100 = 6375 / 100 = 63 in integer division.
		assertEquals(25 * 255 / 100, system(Settings.System.SCREEN_BRIGHTNESS));
		assertEquals(10000, system(Settings.System.SCREEN_OFF_TIMEOUT));
		assertTrue(mode.isFinishing());

		Activity reopened = openCustomMode();
		assertEquals(R.drawable.on_btn, background(reopened.findViewById(R.id.imgbtnadvance_wifi)));
		assertEquals(R.drawable.on_btn,
				background(reopened.findViewById(R.id.imgbtnadvance_Mobile_data)));
		// Mute was never clicked, so it stays off after reopening.
		assertEquals(R.drawable.off_btn, background(reopened.findViewById(R.id.imgbtnadvance_mute)));
		assertEquals("25 %", text(reopened, R.id.txtbrighness));
		assertEquals("10 seconds", text(reopened, R.id.txtstandby));
	}

	@Test
	public void cancelAppliesAndSavesNothing() throws Exception {
		Activity mode = openCustomMode();
		mode.findViewById(R.id.imgbtnadvance_wifi).performClick();
		mode.findViewById(R.id.imgbtnadvance_Mobile_data).performClick();
		mode.findViewById(R.id.btnadvancemodecancel).performClick();

		assertTrue(mode.isFinishing());
		// Cancel still sets a result intent, with flags 0.
		assertEquals(0, shadowOf(mode).getResultIntent().getFlags());
		assertFalse(wifi.isWifiEnabled());
		assertFalse(telephony.isDataEnabled());
		assertEquals(200, system(Settings.System.SCREEN_BRIGHTNESS));
		// Nothing is stored under adMode_data, so the clicked toggles were not kept.
		assertEquals("", prefs().getString("adMode_data", ""));
	}

	@Test
	public void brightnessPickGoesBackToTheModeAndBackSavesIt() throws Exception {
		Activity mode = openCustomMode();
		Activity picker = open(mode, R.id.llbrighnesssetting);
		assertEquals("25 %", text(picker, R.id.txtbrighnesscontroll));

		SeekBar bar = (SeekBar) picker.findViewById(R.id.brighnesscontroll);
		// The bar counts 0–255, so 102 / 255 = 40 %.
		bar.setProgress(102);
		assertEquals("40 %", text(picker, R.id.txtbrighnesscontroll));
		// setProgress does not end a drag, so the stop-tracking callback is called by hand, as
		// lifting a finger would call it.
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
		picker.onBackPressed();
		assertEquals(40, prefs().getInt("brightness", 0));

		returnResult(picker, mode);
		assertEquals("40 %", text(mode, R.id.txtbrighness));
		mode.findViewById(R.id.btnadvancemodeok).performClick();
		// 40 × 255 / 100 = 102, the raw value the bar was set to.
		assertEquals(40 * 255 / 100, system(Settings.System.SCREEN_BRIGHTNESS));

		// back without touching the bar saves the percent it showed
		open(openCustomMode(), R.id.llbrighnesssetting).onBackPressed();
		assertEquals(40, prefs().getInt("brightness", 0));
	}

	@Test
	@Config(qualifiers = "xlarge-xhdpi")
	public void extraLargeScreensShowTheLabelsIn16sp() throws Exception {
		start(MainActivity.class);
		Activity mode = openCustomMode();
		assertEquals(16 * mode.getResources().getDisplayMetrics().scaledDensity,
				((TextView) mode.findViewById(R.id.lblwifi)).getTextSize(), 0.01);
	}

	@Test
	public void standbyPickIsShownAppliedAndSaved() throws Exception {
		Activity mode = openCustomMode();
		Activity picker = open(mode, R.id.llstandbytime);
		ListView list = (ListView) picker.findViewById(R.id.lststandbytime);
		assertEquals(BatteryConstants.standbyTimeLabels.length, list.getAdapter().getCount());

		shadowOf(list).performItemClick(6);
		// The picker returns the chosen row's index in the result intent's flags, here 6.
		assertEquals(6, shadowOf(picker).getResultIntent().getFlags());
		returnResult(picker, mode);
		assertEquals("2 minutes", text(mode, R.id.txtstandby));

		mode.findViewById(R.id.btnadvancemodeok).performClick();
		// Index 6 is 2 minutes, applied as 2 × 60 × 1000 = 120000 ms.
		assertEquals(2 * 60 * 1000, system(Settings.System.SCREEN_OFF_TIMEOUT));
		assertEquals("2 minutes", text(openCustomMode(), R.id.txtstandby));
	}

	@Test
	public void firstFiveStandbyTimesAreSecondsTheRestMinutes() throws Exception {
		int[] expected = { 45 * 1000, 60 * 1000 };
		// Index 4 is the last in seconds (45 s = 45000 ms) and index 5 the first in minutes (1 min
		// = 60000 ms). The JSON is saved before each open so that the screen loads that index.
		for (int index = 4; index <= 5; index++) {
			prefs().edit().putString("adMode_data",
					"{\"brightness\":25,\"standbyIndex\":" + index + "}").commit();
			openCustomMode().findViewById(R.id.btnadvancemodeok).performClick();
			assertEquals(expected[index - 4], system(Settings.System.SCREEN_OFF_TIMEOUT));
		}
	}

	@Test
	public void mobileDataIsLeftAloneOnLargeScreens() throws Exception {
		// With a devicesize_flag of 3, OK leaves mobile data alone on the device but still saves
		// the toggle in adMode_data.
		prefs().edit().putInt("devicesize_flag", 3).commit();
		Activity mode = openCustomMode();
		mode.findViewById(R.id.imgbtnadvance_Mobile_data).performClick();
		mode.findViewById(R.id.btnadvancemodeok).performClick();
		assertFalse(telephony.isDataEnabled());
		assertTrue(prefs().getString("adMode_data", "").contains("\"mobileDataEnabled\":true"));
	}
}
