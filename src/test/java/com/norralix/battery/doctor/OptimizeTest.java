/*
 * Checks the optimizer opened from the main screen's optimize button. Its scan lists running apps,
 * its Optimize now step kills them, and manual rows switch Wi-Fi, Bluetooth, brightness, screen
 * timeout and ringer mode. Before each test, runningApps installs packages and gives the activity
 * manager a list of running processes. scanned then opens the screen and waits on its background
 * threads. The brightness and timeout rows open single-choice dialogs, driven through choose and
 * read through checked, and setting reads or writes the system values they change.
 */
package com.norralix.battery.doctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.provider.Settings;
import android.view.View;
import android.widget.GridView;
import android.widget.ProgressBar;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import unnamed.AppItem;

public class OptimizeTest extends DeviceTest {
	private ActivityManager activityManager;

	/**
	 * A user app with 4 MiB, a system app, an app of no size, a process of no installed package
	 * and this app, all running.
	 */
	@Before
	public void runningApps() {
		// Of the five processes only Mail is expected in the list. The others are a system app, an
		// app of size 0, a process name that is no installed package, and this app.
		install("com.example.mail", false, 3 << 20, 1 << 20, 0);
		install("com.android.phone", true, 5 << 20, 0, 0);
		install("com.example.empty", false, 0, 0, 0);
		List<RunningAppProcessInfo> processes = new ArrayList<RunningAppProcessInfo>();
		for (String name : new String[] { "com.example.mail", "com.android.phone",
				"com.example.empty", "com.example.mail:sync", app.getPackageName() }) {
			// Pids run from 100 to 104 in list order, and each package list is null.
			processes.add(new RunningAppProcessInfo(name, processes.size() + 100, null));
		}
		activityManager = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
		shadowOf(activityManager).setProcesses(processes);
	}

	/** The optimizer, opened from the Battery tab, after its scan. */
	private Activity scanned() throws Exception {
		battery(50, 0, BatteryManager.BATTERY_STATUS_DISCHARGING);
		Activity optimize = open(start(MainActivity.class), R.id.btnoptimize);
		// the bar and the label run on threads of their own, so the scan ends when both are done
		ProgressBar bar = (ProgressBar) optimize.findViewById(R.id.pb_optimize);
		idleUntil(() -> bar.getProgress() == 100
				&& !text(optimize, R.id.btncancel).equals(optimize.getString(R.string.Cancel)),
				20000);
		return optimize;
	}

	@Test
	public void scanListsRunningUserAppsWithASize() throws Exception {
		Activity optimize = scanned();

		assertEquals(100, ((ProgressBar) optimize.findViewById(R.id.pb_optimize)).getProgress());
		assertEquals("50%", text(optimize, R.id.txtbattery_text));
		GridView grid = (GridView) optimize.findViewById(R.id.gridView1);
		assertEquals(View.VISIBLE, grid.getVisibility());
		assertEquals(1, grid.getAdapter().getCount());
		assertEquals("com.example.mail", ((AppItem) grid.getAdapter().getItem(0)).getAppName());
		// The number before the label is the count of listed apps.
		assertEquals("1 " + optimize.getString(R.string.power_and_memory),
				text(optimize, R.id.txtpower_consumption));
		assertEquals(optimize.getString(R.string.optimize_now), text(optimize, R.id.btncancel));
	}

	@Test
	public void optimizeNowKillsTheBackgroundAppsButThisOne() throws Exception {
		Activity optimize = scanned();
		// After the scan this button reads Optimize now, so the click starts the kill.
		optimize.findViewById(R.id.btncancel).performClick();
		idleUntil(() -> text(optimize, R.id.btncancel).equals(optimize.getString(R.string.Finish)),
				10000);

		// the processes are killed in their order, this app's own last of all
		assertEquals("com.example.mail", shadowOf(activityManager).getBackgroundPackage());
		assertEquals(0, ((GridView) optimize.findViewById(R.id.gridView1)).getAdapter().getCount());
		assertEquals("1 " + optimize.getString(R.string.power_and_memory_killed),
				text(optimize, R.id.txtpower_consumption));
	}

	@Test
	public void manualOptionsChangeTheDeviceSettings() throws Exception {
		WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		wifi.setWifiEnabled(true);
		BluetoothAdapter.getDefaultAdapter().disable();
		AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
		// Set before the scan, so the rows open with the icons for brightness 100 and a 10 min
		// timeout.
		setting(Settings.System.SCREEN_BRIGHTNESS, 100);
		setting(Settings.System.SCREEN_OFF_TIMEOUT, 600000);
		Activity optimize = scanned();

		assertEquals("ON", text(optimize, R.id.btnwifidata));
		optimize.findViewById(R.id.btnwifidata).performClick();
		assertFalse(wifi.isWifiEnabled());
		assertEquals("OFF", text(optimize, R.id.btnwifidata));

		assertEquals("OFF", text(optimize, R.id.btnbluetoothdata));
		optimize.findViewById(R.id.btnbluetoothdata).performClick();
		assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled());

		View brightness = optimize.findViewById(R.id.imgbtnscreen_brightness);
		// 100 lies between the choices 63 and 127, so it takes 127, item 2, which shows the third
		// icon.
		assertEquals(R.drawable.brightness_3_36, background(brightness));
		assertEquals(5, choose(brightness, 3));
		assertEquals(191, setting(Settings.System.SCREEN_BRIGHTNESS, null));
		assertEquals(R.drawable.brightness_4_36, background(brightness));

		View timeout = optimize.findViewById(R.id.imgbtnscreen_timeout);
		assertEquals(R.drawable.timeout_10m_36, background(timeout));
		// The timeout dialog offers six items, and item 1 is 30 s, or 30000 ms.
		assertEquals(6, choose(timeout, 1));
		assertEquals(30000, setting(Settings.System.SCREEN_OFF_TIMEOUT, null));
		assertEquals(R.drawable.timeout_30s_36, background(timeout));

		View sound = optimize.findViewById(R.id.imgbtnsilent_mode);
		// Each click moves the ringer one step: normal to silent, silent to vibrate, vibrate back
		// to normal.
		int[] cycle = { AudioManager.RINGER_MODE_SILENT, AudioManager.RINGER_MODE_VIBRATE,
				AudioManager.RINGER_MODE_NORMAL };
		int[] icons = { R.drawable.silent_32, R.drawable.vibrate_32, R.drawable.sound_3_32 };
		for (int i = 0; i < cycle.length; i++) {
			sound.performClick();
			assertEquals(cycle[i], audio.getRingerMode());
			assertEquals(icons[i], background(sound));
		}
	}

	@Test
	public void brightnessAndTimeoutMapToTheirDialogChoices() throws Exception {
		Activity optimize = scanned();
		View brightness = optimize.findViewById(R.id.imgbtnscreen_brightness);
		// Items 0–4 write these raw levels, and reopening the dialog preselects the item just
		// chosen.
		int[] levels = { 25, 63, 127, 191, 255 };
		for (int item = 0; item < levels.length; item++) {
			choose(brightness, item);
			assertEquals(levels[item], setting(Settings.System.SCREEN_BRIGHTNESS, null));
			brightness.performClick();
			assertEquals(item, checked());
		}
		// readings between the choices take the next choice up
		int[] readings = { 26, 64, 128, 192 };
		int[] preselected = { 1, 2, 3, 4 };
		for (int i = 0; i < readings.length; i++) {
			// 26 is one above 25, so item 1 (63) is preselected, and so on up to 192, which takes
			// item 4 (255).
			setting(Settings.System.SCREEN_BRIGHTNESS, readings[i]);
			brightness.performClick();
			assertEquals(preselected[i], checked());
		}

		View timeout = optimize.findViewById(R.id.imgbtnscreen_timeout);
		// Items 0–5 in ms: 15 s, 30 s, then 1, 2, 10 and 30 min.
		int[] millis = { 15000, 30000, 60000, 120000, 600000, 1800000 };
		for (int item = 0; item < millis.length; item++) {
			choose(timeout, item);
			assertEquals(millis[item], setting(Settings.System.SCREEN_OFF_TIMEOUT, null));
			timeout.performClick();
			assertEquals(item, checked());
		}
		// 45 s matches none of the six and does not take the next one up as brightness does: the
		// dialog preselects item 0.
		setting(Settings.System.SCREEN_OFF_TIMEOUT, 45000);
		timeout.performClick();
		assertEquals(0, checked());
	}

	/** Opens the row's dialog and picks an item; gives the number of items it offered. */
	private static int choose(View row, int item) {
		// The latest dialog is taken, so the row's click must have opened one.
		row.performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		int count = dialog.getListView().getAdapter().getCount();
		shadowOf(dialog).clickOnItem(item);
		return count;
	}

	/** The item that the latest dialog preselects, the dialog then closed. */
	private static int checked() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		int position = dialog.getListView().getCheckedItemPosition();
		dialog.dismiss();
		return position;
	}

	/** Sets a system setting when given a value; gives the setting's value. */
	private int setting(String name, Integer value) throws Exception {
		if (value != null) {
			Settings.System.putInt(app.getContentResolver(), name, value);
		}
		// Settings.System.getInt throws SettingNotFoundException when the setting was never set.
		return Settings.System.getInt(app.getContentResolver(), name);
	}
}
