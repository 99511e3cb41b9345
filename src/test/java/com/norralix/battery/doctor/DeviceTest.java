/*
 * Base for the screen tests, run under Robolectric's simulated Android. Before each test it resets
 * the app's static battery state. Its helpers act as the device: a sticky battery broadcast,
 * packages with sizes, and real Linux processes under a chosen uid. They also act as the user,
 * starting a screen or following a click to the screen it starts, and read results through text,
 * image, background and prefs. Most helpers drain the main looper after acting, and idleUntil also
 * waits on the screens' own threads.
 */
package com.norralix.battery.doctor;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageStats;
import android.graphics.drawable.ColorDrawable;
import android.os.BatteryManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.BatteryConstants;
import unnamed.BatteryInfo;

/**
 * The device the screens run on: its battery broadcast, installed apps, running processes and
 * settings, and the ways a user moves between screens.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class DeviceTest {
	/**
	 * Replaced before each test and used to send broadcasts, register packages and reach the
	 * preferences.
	 */
	protected Application app;
	/**
	 * Processes started by run, kept so stopProcesses ends them after every test, including failed
	 * ones.
	 */
	private final List<Process> processes = new ArrayList<Process>();

	@Before
	public void freshState() {
		app = RuntimeEnvironment.getApplication();
		// the shared state lives as long as the app's process, which a test starts anew
		BatteryConstants.batteryInfo = new BatteryInfo();
		BatteryConstants.brightnessSaved = false;
		BatteryConstants.screenSizeCategory = 0;
	}

	@After
	public void stopProcesses() {
		for (Process process : processes) {
			// Forcibly, since each would otherwise sleep on for its full 60 seconds.
			process.destroyForcibly();
		}
	}

	/** The sticky battery broadcast, as the device sends it. */
	protected void battery(int level, int plugged, int status) {
		// A scale of 100 makes the level a percent, so 50 means half charged.
		app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
				.putExtra(BatteryManager.EXTRA_LEVEL, level)
				.putExtra(BatteryManager.EXTRA_SCALE, 100)
				.putExtra(BatteryManager.EXTRA_PLUGGED, plugged)
				.putExtra(BatteryManager.EXTRA_STATUS, status)
				.putExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_GOOD)
				.putExtra(BatteryManager.EXTRA_PRESENT, true)
				.putExtra(BatteryManager.EXTRA_TECHNOLOGY, "Li-ion")
				.putExtra(BatteryManager.EXTRA_TEMPERATURE, 300)
				.putExtra(BatteryManager.EXTRA_VOLTAGE, 4100));
		// Runs the delivery to receivers that are already registered before returning.
		idle();
	}

	/** An installed app with the sizes the package manager reports for it. */
	protected void install(String packageName, boolean system, long code, long data, long cache) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.lastUpdateTime = 1700000000000L;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		info.applicationInfo.nonLocalizedLabel = "Label of " + packageName;
		info.applicationInfo.flags = ApplicationInfo.FLAG_INSTALLED
			| (system ? ApplicationInfo.FLAG_SYSTEM : 0);
		PackageStats stats = new PackageStats(packageName);
		stats.codeSize = code;
		stats.dataSize = data;
		stats.cacheSize = cache;
		// The package is registered with its size stats, so code + data + cache can be read back,
		// e.g. 3 MiB + 1 MiB + 0 = 4 MiB.
		shadowOf(app.getPackageManager()).addPackage(info, stats);
		shadowOf(app.getPackageManager()).setApplicationIcon(packageName, new ColorDrawable());
	}

	/** A process under an application uid, named as Android names an app's process. */
	protected void run(String name, int uid) throws Exception {
		// setpriv switches the child to the given uid and gid and drops extra groups, and exec -a
		// makes the name its argv[0]. The host must be Linux with setpriv and the right to change
		// uid.
		Process process = new ProcessBuilder("setpriv", "--reuid=" + uid, "--regid=" + uid,
				"--clear-groups", "bash", "-c", "exec -a " + name + " sleep 60").start();
		processes.add(process);
		File cmdline = new File("/proc/" + process.pid() + "/cmdline");
		// Waits at most 200 × 10 ms = 2 s for cmdline to start with the name and its NUL, that is,
		// for the exec to replace bash. The loop ends quietly if that never happens.
		for (int i = 0; i < 200 && !new String(Files.readAllBytes(cmdline.toPath()))
				.startsWith(name + "\0"); i++) {
			Thread.sleep(10);
		}
	}

	protected <T extends Activity> T start(Class<T> screen) {
		T activity = Robolectric.buildActivity(screen).setup().get();
		idle();
		return activity;
	}

	/** Clicks a view and starts the screen that the click asked for. */
	protected Activity open(Activity from, int viewId) throws Exception {
		// The click must start an activity, because the intent's component is read without a
		// check.
		from.findViewById(viewId).performClick();
		Intent intent = shadowOf(from).getNextStartedActivity();
		Activity next = Robolectric.buildActivity(
				Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class),
				intent).setup().get();
		idle();
		return next;
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets the screen's threads and the main looper run until the condition holds. */
	protected static void idleUntil(BooleanSupplier condition, long millis) throws Exception {
		// Each pass drains the main looper and then checks. Once the deadline has passed it fails
		// with "timed out", otherwise it sleeps 20 ms for the other threads. A condition that
		// holds at the last check still passes.
		long end = System.currentTimeMillis() + millis;
		while (true) {
			idle();
			if (condition.getAsBoolean()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	protected static String text(Activity activity, int id) {
		return text(activity.findViewById(id));
	}

	protected static String text(View view) {
		return ((TextView) view).getText().toString();
	}

	protected static int image(View view) {
		return shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
	}

	protected static int background(View view) {
		return shadowOf(view.getBackground()).getCreatedFromResId();
	}

	protected SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(app);
	}
}
