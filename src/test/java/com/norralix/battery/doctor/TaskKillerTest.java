/*
 * Checks the Task Killer against real processes. It should list apps running under app uids,
 * except this app, then flip ticks one at a time or all at once, kill the ticked apps and toast
 * the cache released. Processes come from run and packages from install. scanned waits for the
 * sizes, and row and tick rebuild a row view from the adapter to read it.
 */
package com.norralix.battery.doctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import java.text.SimpleDateFormat;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class TaskKillerTest extends DeviceTest {

	/** The Task Killer after its scan of the running processes. */
	private Activity scanned() throws Exception {
		Activity killer = start(Ocz_Task_Killer.class);
		ListView list = (ListView) killer.findViewById(R.id.lstdata);
		// Sizes fill in after the rows appear, so the wait is for the last row's size text, for up
		// to 10 s.
		idleUntil(() -> list.getAdapter() != null
				&& row(killer, list.getAdapter().getCount() - 1, R.id.row_txtCodeSize).length() > 0,
				10000);
		return killer;
	}

	/** A text of a row as the list shows it. */
	private static String row(Activity killer, int position, int id) {
		ListView list = (ListView) killer.findViewById(R.id.lstdata);
		// A new view is built each time, with none to recycle, so it shows the adapter's current
		// state.
		return text(list.getAdapter().getView(position, null, list).findViewById(id));
	}

	/** Where the list shows the app of that name. */
	private static int position(Activity killer, String name) {
		// Any name not at row 0 is taken to be at row 1, so this serves only for two rows.
		return row(killer, 0, R.id.row_txtAppName).endsWith(name) ? 0 : 1;
	}

	/**
	 * Mail and Game running, each of 1 MiB code and the data and cache given, then the other
	 * processes of Mail's uid named.
	 */
	private Activity mailAndGame(long gameData, long mailCache, long gameCache, String... others)
			throws Exception {
		install("com.example.mail", false, 1 << 20, 0, mailCache);
		install("com.example.game", false, 1 << 20, gameData, gameCache);
		// Other processes share Mail's uid 10123, as an app's service processes do.
		run("com.example.mail", 10123);
		run("com.example.game", 10125);
		for (String other : others) {
			run(other, 10123);
		}
		return scanned();
	}

	private static int tick(Activity killer, int position) {
		ListView list = (ListView) killer.findViewById(R.id.lstdata);
		return image(list.getAdapter().getView(position, null, list)
				.findViewById(R.id.imgIcon_checkbox));
	}

	@Test
	public void listsTheRunningAppsButThisOne() throws Exception {
		install("com.example.mail", false, 3 << 20, 1 << 20, 0);
		install(app.getPackageName(), false, 1 << 20, 0, 0);
		run("com.example.mail", 10123);
		// This app runs under its own uid too, so its absence from the list is the screen's doing.
		run(app.getPackageName(), 10124);
		Activity killer = scanned();

		assertEquals(1, ((ListView) killer.findViewById(R.id.lstdata)).getAdapter().getCount());
		assertEquals("Label of com.example.mail", row(killer, 0, R.id.row_txtAppName));
		// 3 MiB code + 1 MiB data = 4 MiB, shown as 4 MB.
		assertEquals("4 MB", row(killer, 0, R.id.row_txtCodeSize));
		assertEquals(new SimpleDateFormat("dd/MM/yyyy hh:mm a").format(1700000000000L),
				row(killer, 0, R.id.row_txtupdateTime));
		assertEquals(R.drawable.tick_on, tick(killer, 0));
		ListView list = (ListView) killer.findViewById(R.id.lstdata);
		assertTrue(((ImageView) list.getAdapter().getView(0, null, list)
				.findViewById(R.id.row_imgIcon)).getDrawable() instanceof ColorDrawable);
		// The count is 2 while the list holds 1, so it includes this app's process.
		assertEquals(killer.getString(R.string.Running) + " 2", text(killer, R.id.txtrunning));
	}

	@Test
	public void selectAllAndRowsFlipTheTicks() throws Exception {
		Activity killer = mailAndGame(0, 0, 0);
		View selectAll = killer.findViewById(R.id.imgselectAll);

		// Every row starts ticked, so the first click clears all and the second sets all again.
		selectAll.performClick();
		assertEquals(R.drawable.tick_off, image(selectAll));
		assertEquals(R.drawable.tick_off, tick(killer, 0));
		assertEquals(R.drawable.tick_off, tick(killer, 1));
		selectAll.performClick();
		assertEquals(R.drawable.tick_on, image(selectAll));
		assertEquals(R.drawable.tick_on, tick(killer, 0));
		assertEquals(R.drawable.tick_on, tick(killer, 1));

		ListView list = (ListView) killer.findViewById(R.id.lstdata);
		View first = list.getAdapter().getView(0, null, list);
		first.performClick();
		assertEquals(R.drawable.tick_off, tick(killer, 0));
		assertEquals(R.drawable.tick_on, tick(killer, 1));
		first.performClick();
		assertEquals(R.drawable.tick_on, tick(killer, 0));
	}

	@Test
	public void killSelectedKillsTheTickedAppsAndToastsTheReleasedCache() throws Exception {
		// a service process is no package, so it has no stats and adds no cache
		Activity killer = mailAndGame(0, 1000000, 500000, "com.example.mail:remote");
		ListView list = (ListView) killer.findViewById(R.id.lstdata);
		int game = position(killer, "game");
		// Unticking Game leaves only Mail to kill.
		list.getAdapter().getView(game, null, list).performClick();

		killer.findViewById(R.id.txtKill_Selected).performClick();
		ActivityManager activityManager =
				(ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
		assertEquals("com.example.mail", shadowOf(activityManager).getBackgroundPackage());

		idleUntil(() -> ShadowToast.getTextOfLatestToast() != null, 10000);
		assertEquals("1.5 MB " + killer.getString(R.string.Cache) + " "
				+ killer.getString(R.string.released), ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.tick_on, tick(killer, game));
		assertEquals("com.example.mail:remote", row(killer, 2, R.id.row_txtAppName));
		assertEquals("0 KB", row(killer, 2, R.id.row_txtCodeSize));
	}

	@Test
	public void sizesAboveOneMebibyteShowInMegabytes() throws Exception {
		// Game at 1 MiB + 1 byte is over the limit and shows 1 MB, while Mail at exactly 1048576
		// bytes stays at 1024 KB.
		Activity killer = mailAndGame(1, 0, 0);
		int game = position(killer, "game");
		assertEquals("1 MB", row(killer, game, R.id.row_txtCodeSize));
		assertEquals("1024 KB", row(killer, 1 - game, R.id.row_txtCodeSize));
	}

	@Test
	public void processManagerListsAppUidProcessesByPackage() throws Exception {
		run("com.example.mail:sync", 10123);
		// uid 0 is no application uid, so this process must not be listed.
		run("com.example.rootonly", 0);
		ProcessManager.Process found = null;
		for (ProcessManager.Process process : ProcessManager.getRunningApps()) {
			assertFalse(process.name.equals("com.example.rootonly"));
			if (process.name.equals("com.example.mail:sync")) {
				found = process;
			}
		}
		// The ":sync" suffix is dropped to give the package. If the process was not listed, found
		// stays null and this line fails.
		assertEquals("com.example.mail", found.getPackageName());
	}
}
