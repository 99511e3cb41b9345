/*
 * Shows the running apps as a tickable list, kills the background processes of the ticked ones,
 * then rescans and reports the cache the remaining packages hold. On start, RunningAppsTask reads
 * the process list off the UI thread and fills one AppItem per process with size, update time,
 * label and icon. showRunningApps then hands that list to AppListAdapter. The kill action runs the
 * same scan through CacheCleanTask, which also totals cache bytes for a toast. Both scans share
 * apps, the adapter and the scratch fields codeAndDataSize and cacheBytes with the activity, and
 * swap apps only on the UI thread.
 */
package com.norralix.battery.doctor;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.PackageStats;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Semaphore;

import unnamed.AppItem;
import unnamed.BatteryConstants;
import unnamed.FontLoader;

public class Ocz_Task_Killer extends Activity {

	private ListView appList;
	private ImageView selectAllIcon;
	private TextView killSelectedText, selectAllText, runningText;
	private ActivityManager activityManager;
	private PackageManager packageManager;
	private AppListAdapter adapter;
	private RunningAppsTask runningAppsTask;
	private CacheCleanTask cacheCleanTask;
	/**
	 * Rows currently shown; the adapter holds this same list object, so selection changes made
	 * here are what the list renders. Each finished scan replaces it with a new list.
	 */
	private ArrayList<AppItem> apps;
	private LinearLayout batteryTab, chargeTab, modeTab, detailsTab,
			taskKillerTab;
	private ProgressDialog runningDialog, cleanDialog;
	private Typeface typeface;

	/**
	 * Written by the size callbacks: codeAndDataSize is overwritten for every package, while
	 * cacheBytes adds up cacheSize across one clean scan and is zeroed before each one.
	 */
	private long codeAndDataSize = 0, cacheBytes = 0;
	/**
	 * 1 MiB: combined sizes above it are shown in whole MB, the rest in whole KB.
	 */
	private long sizeThreshold = 1024 * 1024;
	/**
	 * Day/month/year with a 12-hour clock and AM/PM marker, applied to the millisecond timestamps
	 * read from PackageInfo.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy hh:mm a");
	/**
	 * Tracks the select-all icon: true means every row was last set ticked. Each finished scan
	 * resets it to true because every new row starts selected.
	 */
	private boolean selectAll = true;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bt_task_killer);

		typeface = FontLoader.getTypeface(this);

		/** Setting Font Type in Text View */

		TextView tvHeaderName = (TextView) findViewById(R.id.txtinfoname);
		tvHeaderName.setTypeface(typeface);
		tvHeaderName.setText(getString(R.string.Task_Killer));

		activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		packageManager = getPackageManager();
		apps = new ArrayList<AppItem>();
		appList = (ListView) findViewById(R.id.lstdata);
		selectAllIcon = (ImageView) findViewById(R.id.imgselectAll);
		runningText = (TextView) findViewById(R.id.txtrunning);
		runningText.setTypeface(typeface);
		killSelectedText = (TextView) findViewById(R.id.txtKill_Selected);
		killSelectedText.setTypeface(typeface);
		selectAllText = (TextView) findViewById(R.id.txtSelect_All);
		selectAllText.setTypeface(typeface);

		/** Setting Tab at Bottom */

		batteryTab = (LinearLayout) findViewById(R.id.llBattery);
		chargeTab = (LinearLayout) findViewById(R.id.llCharge);
		modeTab = (LinearLayout) findViewById(R.id.llMode);
		detailsTab = (LinearLayout) findViewById(R.id.llbatttery_Details);
		taskKillerTab = (LinearLayout) findViewById(R.id.llTask_Killer);

		/** Setting Tab Background */

		taskKillerTab
				.setBackgroundResource(R.drawable.gradient_header_tab_click);
		// Only the task killer tab gets the clicked gradient, marking it as the current screen;
		// the other four get the plain one.
		modeTab.setBackgroundResource(R.drawable.gradient_header_tab);
		detailsTab.setBackgroundResource(R.drawable.gradient_header_tab);
		chargeTab.setBackgroundResource(R.drawable.gradient_header_tab);
		batteryTab.setBackgroundResource(R.drawable.gradient_header_tab);

		/** Make Tab Clickable */

		batteryTab.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// Each tab starts its screen and finishes this one, so screens replace each other
				// instead of stacking. overridePendingTransition(0, 0), called after both, turns
				// off the switch animation.
				Intent intent = new Intent(Ocz_Task_Killer.this,
						MainActivity.class);
				startActivity(intent);
				finish();
				overridePendingTransition(0, 0);

			}
		});

		detailsTab.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(Ocz_Task_Killer.this,
						Ocz_Details.class);
				startActivity(intent);
				finish();
				overridePendingTransition(0, 0);

			}
		});

		chargeTab.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(Ocz_Task_Killer.this,
						Ocz_Charge.class);
				startActivity(intent);
				finish();
				overridePendingTransition(0, 0);

			}
		});

		modeTab.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(Ocz_Task_Killer.this,
						Ocz_Mode_Setting_List.class);
				startActivity(intent);
				finish();
				overridePendingTransition(0, 0);

			}
		});

		/** Setting Font Type in Button */

		TextView tvBatteryn = (TextView) findViewById(R.id.txtBatteryn);
		tvBatteryn.setTypeface(typeface);
		TextView tvChargen = (TextView) findViewById(R.id.txtCharge);
		tvChargen.setTypeface(typeface);
		TextView tvModen = (TextView) findViewById(R.id.txtMode);
		tvModen.setTypeface(typeface);
		TextView tvbatttery_Details = (TextView) findViewById(R.id.txtbatttery_Details);
		tvbatttery_Details.setTypeface(typeface);
		TextView tvTask_Killer = (TextView) findViewById(R.id.txtTask_Killer);
		tvTask_Killer.setTypeface(typeface);

		selectAllIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Flips between all ticked and all unticked and sets every item's flag to match.
				// Tapping single rows never touches selectAll, so the next tap here follows the
				// flag, not what the rows show.
				if (selectAll) {
					selectAll = false;
					selectAllIcon.setImageResource(R.drawable.tick_off);
					for (int i = 0; i < apps.size(); i++) {
						apps.get(i).setSelected(false);
					}
				} else {
					selectAll = true;
					for (int i = 0; i < apps.size(); i++) {
						apps.get(i).setSelected(true);
					}
					selectAllIcon.setImageResource(R.drawable.tick_on);
				}
				// The adapter is created only when a non-empty list is shown. apps stays empty
				// until then, so this check keeps the refresh off a null adapter.
				if (apps.size() != 0) {
					adapter.notifyDataSetChanged();
				}
			}
		});

		/** Method to Kill all selected process */

		killSelectedText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Only ticked rows are killed, and this app's own package is skipped. Any
				// exception from killBackgroundProcesses is dropped, so one failure does not stop
				// the rest of the loop.
				for (int i = 0; i < apps.size(); i++) {

					String packageName = apps.get(i).getPackageName();
					if (apps.get(i).isSelected()) {
						if (!packageName.equals("com.norralix.battery.doctor")) {
							try {
								activityManager
										.killBackgroundProcesses(packageName);
							} catch (Exception e) {

							}
						}
					}

				}
				packageManager = getPackageManager();
				// Zeroed before the rescan so the toast in showCleanResult reports only this
				// scan's cache total.
				cacheBytes = 0;
				cacheCleanTask = new CacheCleanTask();
				cacheCleanTask.execute(new String[] { "WebserviceCall_get_all_running_apps" });

			}
		});

		// The first scan starts as soon as the screen is built; until it finishes, apps is empty
		// and no adapter is set.
		runningAppsTask = new RunningAppsTask();
		runningAppsTask.execute(new String[] { "WebserviceCall_get_all_running_apps_Main" });
	}

	/**
	 * When this screen is hosted inside a parent activity, the progress dialogs are built on the
	 * parent's context; otherwise they use this activity.
	 */
	private Context getDisplayContext() {
		return getParent() != null ? getParent() : this;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();

		// super.onBackPressed already finishes the activity; the running tasks are then cancelled,
		// which interrupts their worker threads.
		if (cacheCleanTask != null && !cacheCleanTask.isCancelled()) {
			cacheCleanTask.cancel(true);
			cacheCleanTask = null;
		}
		if (runningAppsTask != null) {
			runningDialog.dismiss();
			runningAppsTask.cancel(true);
		}
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// A clean scan cancelled here never reaches showCleanResult, so its dialog goes here.
		if (cacheCleanTask != null && !cacheCleanTask.isCancelled()) {
			cleanDialog.dismiss();
			cacheCleanTask.cancel(true);
			cacheCleanTask = null;
		}
		if (runningAppsTask != null) {
			runningDialog.dismiss();
			runningAppsTask.cancel(true);
		}
	}

	/**
	 * :::::::::::::::::::::::::::::::::: ASYNCTSK CLASS TO GET RUNNING APP
	 * LIST ::::::::::::::::::::::::::::::::::
	 */
	private class RunningAppsTask extends AsyncTask {

		/**
		 * Size of the raw process list, taken before this app's own row is filtered out. The
		 * header shows it as the running count.
		 */
		private int processCount;

		@SuppressLint("NewApi")
		@Override
		protected Object doInBackground(Object... arg0) {

			// execute receives a String[] as its whole varargs array, so arg0 is that String[] and
			// the cast holds.
			return collectRunningApps((String[]) arg0);
		}

		@Override
		protected void onPostExecute(Object result) {
			// Runs on the UI thread once the scan returns; a cancelled task skips it, and no views
			// are touched.
			showRunningApps((ArrayList<AppItem>) result);
		}

		@Override
		protected void onPreExecute() {

			// Indeterminate and cancelable: backing out closes the dialog, but the empty cancel
			// listener leaves the scan running.
			runningDialog = ProgressDialog
					.show(getDisplayContext(),
							FontLoader.applyFont(getDisplayContext(), getResources()
									.getString(R.string.Please_wait)),
							FontLoader.applyFont(getDisplayContext(), getResources()
									.getString(R.string.Retrieving_data)),
							true, true, new DialogInterface.OnCancelListener() {

								@Override
								public void onCancel(DialogInterface arg0) {

								}
							});
		}

		@SuppressLint("NewApi")
		protected ArrayList<AppItem> collectRunningApps(String... params) {

			// A fresh list is built on the worker thread. The list the adapter already holds is
			// left untouched until showRunningApps swaps in the new one.
			ArrayList<AppItem> apps = new ArrayList<AppItem>();

			/** Getting all running apps Name through the ProcessManager Class */

			List<ProcessManager.Process> procInfo = ProcessManager.getRunningApps();

			Log.e("procInfo.size()", procInfo.size() + "");
			processCount = procInfo.size();

			// One fair permit keeps a single size query outstanding at a time. With three
			// processes: iteration 1 takes the permit and its callback returns it; iteration 2
			// blocks in acquire until then, and so on. The extra acquire after the loop waits for
			// callback 3.
			final Semaphore available = new Semaphore(1, true);
			for (int x = 0; x < procInfo.size(); x++) {
				String packageName;
				final AppItem item = new AppItem();
				ProcessManager.Process proc = procInfo.get(x);

				String name = proc.name;

				try {
					if (name != null) {
						Log.e("name", name + "");
						item.setProcessName(proc.name);
					} else {
						item.setProcessName("");
					}
				} catch (Exception e) {

					item.setProcessName("");
				}

				item.setProcessName(name);
				// Falls back to the process name when the package lookup returns null or throws,
				// so the kill loop still has a name to pass.
				try {
					/** Getting the PackageName of each package */
					packageName = proc.getPackageName();
					if (packageName != null) {
						Log.e("packageName", packageName + "");
						item.setPackageName(packageName);
					} else {
						item.setPackageName(proc.name);
					}
				} catch (Exception e) {
					item.setPackageName(proc.name);
				}

				try {
					// If the worker is interrupted by cancel(true), acquire throws. The exception
					// is only logged, and the loop continues without holding the permit.
					available.acquire();
				} catch (InterruptedException ie) {
					Log.e("InterruptedException", ie.toString() + "");
				}

				// getPackageSizeInfo is not part of the public PackageManager API, so it is found
				// by reflection. If it is missing or the call throws, the catch below sets 0 KB.
				// Otherwise the stats arrive later through the observer, on a binder thread.
				try {

					/** Getting the code size of each package */

					Method getPackageSizeInfoMethod = packageManager
							.getClass()
							.getMethod(
									"getPackageSizeInfo",
									String.class,
									IPackageStatsObserver.class);

					getPackageSizeInfoMethod.invoke(packageManager,
									name,
									new IPackageStatsObserver.Stub() {
										@Override
										public void onGetStatsCompleted(
												PackageStats pStats,
												boolean succeeded)
												throws RemoteException {

											// A name that is no package (a ":remote" service) gets
											// no stats: its size shows as "0 KB", as in the catch.
											if (pStats == null) {
												item.setCodeSize("0 KB");
												available.release();
												return;
											}
											codeAndDataSize = pStats.codeSize;

											Log.e("codeSize",
													codeAndDataSize
															+ "");

											codeAndDataSize = codeAndDataSize
													+ pStats.dataSize;

											Log.e("dataSize",
													pStats.dataSize
															+ "");

											// Example: a codeSize plus dataSize of 2,000,000 +
											// 500,000 = 2,500,000 bytes is above 1,048,576 and
											// divides down to 2 MB. 800,000 bytes takes the else
											// branch and gives 781 KB. Integer division truncates,
											// so exactly 1,048,576 shows as 1024 KB.
											if (codeAndDataSize > sizeThreshold) {

												codeAndDataSize = codeAndDataSize
														/ (1024 * 1024);

												Log.e("dataSize+codeSize",
														codeAndDataSize
																+ " MB");

												item.setCodeSize(codeAndDataSize
														+ " MB");

											} else {

												codeAndDataSize = codeAndDataSize / 1024;
												Log.e("dataSize+codeSize",
														codeAndDataSize
																+ " KB");

												item.setCodeSize(codeAndDataSize
														+ " KB");

											}
											// The permit goes back once the size is set, so the
											// next query cannot overwrite codeAndDataSize first.
											available.release();
										}
									});
				} catch (Exception exp) {
					Log.e("codeSize", exp.toString() + "");
					item.setCodeSize("0 KB");
					// the callback never runs, so free the permit here
					available.release();
				}

				// The update time is looked up by process name. If no package has that name, the
				// same lookup is tried for firstInstallTime, and a second miss leaves the time
				// empty.
				try {
					/** Getting Last Updated time of each package */

					PackageInfo packageInfo = packageManager.getPackageInfo(
							proc.name, 0);

					long lastUpdate = packageInfo.lastUpdateTime;

					item.setUpdateTime(dateFormat.format(lastUpdate));

				} catch (NameNotFoundException e) {

					try {
						/** Getting Installed time of each package */

						PackageInfo packageInfo = packageManager
								.getPackageInfo(proc.name, 0);
						long installTime = packageInfo.firstInstallTime;
						item.setUpdateTime(dateFormat.format(installTime));

						Log.e("installTime",
								dateFormat.format(installTime));

					} catch (NameNotFoundException e1) {
						item.setUpdateTime("");
					}
				}

				// The label is keyed by the process name as well. When no application matches, the
				// row shows the raw process name instead.
				try {
					CharSequence label = packageManager
							.getApplicationLabel(packageManager
									.getApplicationInfo(proc.name,
											PackageManager.GET_META_DATA));

					Log.e("LABEL", label.toString());

					item.setAppName(label.toString());
				} catch (Exception e) {

					item.setAppName(name);
					Log.e("LABEL", e.toString());
				}

				// A miss leaves the icon null, which getView replaces with the default
				// android_icon.
				try {
					item.setIcon(packageManager.getApplicationIcon(proc.name));
				} catch (NameNotFoundException e) {

				}

				// This app's own process is read but not listed, so it can never be ticked or
				// killed.
				if (!name.equals("com.norralix.battery.doctor")) {
					item.setSelected(true);
					apps.add(item);
				}
			}

			// Waits for the last package's callback, so every row has its size.
			try {
				// This last permit is never given back; the semaphore is local to this call, so
				// the next scan starts with a fresh one.
				available.acquire();
			} catch (InterruptedException ie) {
				Log.e("InterruptedException", ie.toString() + "");
			}
			return apps;
		}

		protected void showRunningApps(ArrayList<AppItem> results) {

			// The new list replaces apps here, on the UI thread. When it is empty, the list
			// controls keep their current visibility and no adapter is set.
			apps = results;
			if (apps.size() != 0) {
				runningText.setVisibility(View.VISIBLE);
				killSelectedText.setVisibility(View.VISIBLE);
				selectAllText.setVisibility(View.VISIBLE);
				selectAllIcon.setVisibility(View.VISIBLE);
				// Shows processCount, which can exceed the number of rows by the own-app process
				// left out above.
				runningText.setText(Ocz_Task_Killer.this
						.getString(R.string.Running) + " " + processCount);
				selectAll = true;
				selectAllIcon.setImageResource(R.drawable.tick_on);

				// A new adapter is built for each result, bound to the very list just stored in
				// apps.
				adapter = new AppListAdapter(Ocz_Task_Killer.this, apps);
				appList.setAdapter(adapter);
			}
			// The dialog closes whether or not any rows came back.
			runningDialog.dismiss();
			runningAppsTask.cancel(true);
		}
	}

	/**
	 * :::::::::::::::::::::::::::::::::: CLASS TO GET APP LIST TO BE SHOWN IN
	 * TASK KILL SCREEN ::::::::::::::::::::::::::::::::::
	 */
	public class AppListAdapter extends BaseAdapter {

		/**
		 * The same ArrayList the activity keeps in apps; the select-all loop and the row taps both
		 * edit these items.
		 */
		private ArrayList<AppItem> items;
		private LayoutInflater inflater;
		private Activity activity;

		public AppListAdapter(Ocz_Task_Killer activity,
				ArrayList<AppItem> items) {

			this.items = items;
			this.activity = activity;
			inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

		}

		@Override
		public int getCount() {
			return items.size();
		}

		public class ViewHolder {

			LinearLayout row;
			TextView appName, updateTime, codeSize;
			ImageView icon, checkbox;
		}

		@Override
		public Object getItem(int position) {

			return null;
		}

		@Override
		public long getItemId(int position) {

			return 0;
		}

		/** get list view data & Setup row item of list view of our App List */
		@Override
		public View getView(final int position, View convertView,
				final ViewGroup parent) {
			final ViewHolder holder;
			View vi = convertView;

			// Only freshly inflated rows look up their views; recycled rows reuse the ViewHolder
			// stored in the tag.
			if (convertView == null) {
				holder = new ViewHolder();

				vi = inflater.inflate(R.layout.item_task_killer, null);
				holder.row = (LinearLayout) vi.findViewById(R.id.llitem_task);

				/** Get app name TextView ID of list view */
				holder.appName = (TextView) vi.findViewById(R.id.row_txtAppName);
				holder.appName.setTypeface(typeface);

				/** Get app update time TextView ID of list view */
				holder.updateTime = (TextView) vi
						.findViewById(R.id.row_txtupdateTime);

				holder.updateTime.setTypeface(typeface);

				/** Get app codesize TextView ID of list view */
				holder.codeSize = (TextView) vi.findViewById(R.id.row_txtCodeSize);
				holder.codeSize.setTypeface(typeface);

				/** Get app icon ImageView ID of list view */
				holder.icon = (ImageView) vi.findViewById(R.id.row_imgIcon);

				/** Get app checkbox ImageView ID of list view */
				holder.checkbox = (ImageView) vi
						.findViewById(R.id.imgIcon_checkbox);
				vi.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			/** set value into TextView ID of list view */
			holder.appName.setText(items.get(position).getAppName());
			holder.updateTime.setText(items.get(position).getUpdateTime());
			holder.codeSize.setText(items.get(position).getCodeSize());

			/** set image into ImageView ID of list view */

			if (items.get(position).isSelected()) {
				holder.checkbox.setImageResource(R.drawable.tick_on);
			} else {
				holder.checkbox.setImageResource(R.drawable.tick_off);
			}

			if (items.get(position).getIcon() != null) {
				holder.icon.setImageDrawable(items.get(position).getIcon());
			} else {
				holder.icon.setImageResource(R.drawable.android_icon);
			}

			// A new listener is attached on every bind, so a recycled row toggles the item at its
			// current position, not the one it was first inflated for.
			holder.row.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// Updates the item and this row's tick directly, so no notifyDataSetChanged is
					// needed; selectAll and its icon stay as they were.
					if (items.get(position).isSelected()) {
						holder.checkbox.setImageResource(R.drawable.tick_off);

						items.get(position).setSelected(false);
					} else {
						items.get(position).setSelected(true);
						holder.checkbox.setImageResource(R.drawable.tick_on);

					}

				}
			});
			return vi;
		}
	}

	/**
	 * :::::::::::::::::::::::::::::::::: ASYNCTSK CLASS TO GET RUNNING CLEAN
	 * APP LIST AND SHOW LIST IN TASK KILL SCREEN ::::::::::::::::::::::::::::::::::
	 */
	private class CacheCleanTask extends AsyncTask {

		/**
		 * Raw process count for the header, counted the same way as in RunningAppsTask.
		 */
		private int processCount;

		@SuppressLint("NewApi")
		@Override
		protected Object doInBackground(Object... arg0) {

			// Same varargs cast as in RunningAppsTask: the String[] passed to execute arrives as
			// arg0.
			return collectCacheApps((String[]) arg0);
		}

		@Override
		protected void onPostExecute(Object result) {
			showCleanResult((ArrayList<AppItem>) result);
		}

		@Override
		protected void onPreExecute() {
			cleanDialog = ProgressDialog
					.show(getDisplayContext(),
							FontLoader.applyFont(getDisplayContext(), getResources()
									.getString(R.string.Please_wait)),
							FontLoader.applyFont(getDisplayContext(), getResources()
									.getString(R.string.Retrieving_data)),
							true, true, new DialogInterface.OnCancelListener() {

								@Override
								public void onCancel(DialogInterface arg0) {

								}
							});
		}

		@SuppressLint("NewApi")
		protected ArrayList<AppItem> collectCacheApps(String... params) {

			// This builds a new list, which showCleanResult swaps in. Ticks set before the kill
			// are not carried over, and every remaining app comes back selected.
			ArrayList<AppItem> apps = new ArrayList<AppItem>();

			List<ProcessManager.Process> procInfo = ProcessManager.getRunningApps();

			Log.e("procInfo.size()", procInfo.size() + "");
			processCount = procInfo.size();

			// Same single-permit scheme as the first scan, one outstanding size query at a time;
			// here it also keeps the cacheBytes additions one at a time.
			final Semaphore available = new Semaphore(1, true);
			for (int x = 0; x < procInfo.size(); x++) {
				String packageName;
				final AppItem item = new AppItem();
				ProcessManager.Process proc = procInfo.get(x);

				String name = proc.name;

				try {
					if (name != null) {
						Log.e("name", name + "");
						item.setProcessName(proc.name);
					} else {
						item.setProcessName("");
					}
				} catch (Exception e) {

					item.setProcessName("");
				}

				item.setProcessName(name);
				try {
					packageName = proc.getPackageName();
					if (packageName != null) {
						Log.e("packageName", packageName + "");
						item.setPackageName(packageName);
					} else {
						item.setPackageName(proc.name);
					}
				} catch (Exception e) {
					item.setPackageName(proc.name);
				}

				try {
					available.acquire();
				} catch (InterruptedException ie) {
					Log.e("InterruptedException", ie.toString() + "");
				}

				try {

					// Same reflective size query as the first scan; a failed lookup or call leaves
					// 0 KB and frees the permit in the catch.
					Method getPackageSizeInfoMethod = packageManager
							.getClass()
							.getMethod(
									"getPackageSizeInfo",
									String.class,
									IPackageStatsObserver.class);

					getPackageSizeInfoMethod.invoke(packageManager,
									name,
									new IPackageStatsObserver.Stub() {
										@Override
										public void onGetStatsCompleted(
												PackageStats pStats,
												boolean succeeded)
												throws RemoteException {

											// A name that is no package (a ":remote" service) gets
											// no stats: its size shows as "0 KB", as in the catch.
											if (pStats == null) {
												item.setCodeSize("0 KB");
												available.release();
												return;
											}
											codeAndDataSize = pStats.codeSize;
											// Only this scan adds each package's cacheSize to the
											// running total. For example, caches of 120,000, 0 and
											// 3,000,000 bytes sum to 3,120,000. showCleanResult
											// reads the total after the final acquire has waited
											// for the last callback.
											cacheBytes += pStats.cacheSize;
											Log.e("cacheSize",
													cacheBytes + "");

											Log.e("codeSize",
													codeAndDataSize
															+ "");

											codeAndDataSize = codeAndDataSize
													+ pStats.dataSize;

											Log.e("dataSize",
													pStats.dataSize
															+ "");

											// Same conversion as in the first scan: above 1 MiB in
											// truncated MB, otherwise in truncated KB.
											if (codeAndDataSize > sizeThreshold) {

												codeAndDataSize = codeAndDataSize
														/ (1024 * 1024);

												Log.e("dataSize+codeSize",
														codeAndDataSize
																+ " MB");

												item.setCodeSize(codeAndDataSize
														+ " MB");

											} else {

												codeAndDataSize = codeAndDataSize / 1024;
												Log.e("dataSize+codeSize",
														codeAndDataSize
																+ " KB");

												item.setCodeSize(codeAndDataSize
														+ " KB");

											}
											// The permit goes back once the size is set, so the
											// next query cannot overwrite codeAndDataSize first.
											available.release();
										}
									});
				} catch (Exception exp) {
					Log.e("codeSize", exp.toString() + "");
					item.setCodeSize("0 KB");
					// the callback never runs, so free the permit here
					available.release();
				}

				// Same two-step time lookup by process name, ending in an empty string when
				// neither finds a package.
				try {

					PackageInfo packageInfo = packageManager.getPackageInfo(
							proc.name, 0);

					long lastUpdate = packageInfo.lastUpdateTime;

					item.setUpdateTime(dateFormat.format(lastUpdate));

				} catch (NameNotFoundException e) {

					try {

						PackageInfo packageInfo = packageManager
								.getPackageInfo(proc.name, 0);
						long installTime = packageInfo.firstInstallTime;
						item.setUpdateTime(dateFormat.format(installTime));

						Log.e("installTime",
								dateFormat.format(installTime));

					} catch (NameNotFoundException e1) {
						item.setUpdateTime("");
					}
				}

				try {
					CharSequence label = packageManager
							.getApplicationLabel(packageManager
									.getApplicationInfo(proc.name,
											PackageManager.GET_META_DATA));

					Log.e("LABEL", label.toString());

					item.setAppName(label.toString());
				} catch (Exception e) {

					item.setAppName(name);
					Log.e("LABEL", e.toString());
				}

				try {
					item.setIcon(packageManager.getApplicationIcon(proc.name));
				} catch (NameNotFoundException e) {

				}
				// This app's own process is again left out, so it stays unlisted and unkillable
				// after the rescan.
				if (!name.equals("com.norralix.battery.doctor")) {
					item.setSelected(true);
					apps.add(item);
				}
			}

			// Waits for the last package's callback, so every row has its size.
			try {
				available.acquire();
			} catch (InterruptedException ie) {
				Log.e("InterruptedException", ie.toString() + "");
			}
			return apps;
		}

		protected void showCleanResult(ArrayList<AppItem> results) {

			// Applied on the UI thread; the toast and list refresh happen only when rows came
			// back, so an empty rescan reports no cache.
			apps = results;
			if (apps.size() != 0) {
				Toast toast = Toast.makeText(getApplicationContext(),
						(BatteryConstants.formatSize(cacheBytes, true)) + " "
								+ getString(R.string.Cache) + " "
								+ getString(R.string.released), Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				runningText.setVisibility(View.VISIBLE);
				killSelectedText.setVisibility(View.VISIBLE);
				selectAllText.setVisibility(View.VISIBLE);
				selectAllIcon.setVisibility(View.VISIBLE);
				runningText.setText(Ocz_Task_Killer.this
						.getString(R.string.Running) + " " + processCount);
				selectAll = true;
				selectAllIcon.setImageResource(R.drawable.tick_on);

				adapter = new AppListAdapter(Ocz_Task_Killer.this, apps);

				appList.setAdapter(adapter);
			}
			// The clean dialog closes in every case, including when no rows were found.
			cleanDialog.dismiss();
			cacheCleanTask.cancel(true);
		}
	}
}
