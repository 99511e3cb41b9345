/*
 * Runs a timed "optimize" screen: a progress bar fills over about 4.5 s, while a second thread
 * steps a counter and, partway through, shows five manual power rows (Wi‑Fi, Bluetooth,
 * brightness, timeout, sound) on the UI thread. A repeating timer task runs once after 1.5 s,
 * cancels its timer and scans running processes, asking the package manager by reflection for each
 * non-system package's sizes and adding those with a positive total to appsToOptimize, the list
 * behind the grid. The bottom button's label, set when the counter reaches 100, decides whether a
 * tap closes the screen or kills background processes after three seconds. Brightness and timeout
 * choices are written as system settings through FontLoader.
 */
package com.norralix.battery.doctor;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import unnamed.AppGridAdapter;
import unnamed.AppItem;
import unnamed.BatteryConstants;
import unnamed.FontLoader;

public class Ocz_Optimize_screen extends Activity {
	/**
	 * Step counter for the second worker thread, raised by 10 per pass; its thresholds pick which
	 * UI step runs.
	 */
	private int progressStep = 0;
	/**
	 * Percent counter for the progress bar thread; it ends at 101, one past the last value shown.
	 */
	private int progress = 0;
	/**
	 * Filled on the UI thread as size callbacks arrive; killBackgroundApps replaces it with a new
	 * empty list rather than clearing it.
	 */
	private ArrayList<AppItem> appsToOptimize = new ArrayList<AppItem>();
	/**
	 * Index 0 to 4 into the brightness dialog items, derived from the system brightness value 0 to
	 * 255.
	 */
	private int brightnessLevel = 0;
	/**
	 * Briefly holds the raw screen-off timeout in milliseconds, then is overwritten with its
	 * dialog index 0 to 5.
	 */
	private int timeoutLevel = 0;
	private Typeface typeface;
	/**
	 * Last system brightness read; falls back to 25 when the setting cannot be read.
	 */
	private int brightnessValue = 25;
	/**
	 * Holds a ringer mode on smaller screens but a music volume step on large ones, depending on
	 * deviceSizeFlag.
	 */
	private int soundMode = 0;
	private Animation fadeAnimation;
	private ActivityManager activityManager;
	private long cacheSize = 0;
	private TextView powerConsumptionText, batteryText;
	private Window window;
	private WindowManager.LayoutParams windowParams;
	private SharedPreferences prefs;
	private SharedPreferences.Editor prefsEditor;
	private int deviceSizeFlag;
	private LinearLayout wifiLayout, bluetoothLayout, brightnessLayout,
			timeoutLayout, silentModeLayout;
	/**
	 * Stays null until scheduled near the end of onCreate; the step thread reads it to choose
	 * between a short and a long sleep.
	 */
	private Timer timer;
	private Button cancelButton, wifiButton, bluetoothButton;
	private ImageButton brightnessButton, timeoutButton, silentModeButton;
	private AudioManager audioManager;
	private TextView recommendationsText;
	private TimerTask timerTask;
	private ProgressBar progressBar;
	private GridView gridView;
	private AppGridAdapter appAdapter;
	private Handler handler;
	private WifiManager wifiManager;
	private BluetoothAdapter bluetoothAdapter;
	private ImageView fillImage;
	private FrameLayout fillRectLayout;
	private LinearLayout batteryImageLayout;
	/**
	 * Height and width as declared on the fill frame's layout params, read before any layout pass;
	 * batteryHeight scales the fill bitmap.
	 */
	private int batteryHeight;
	private int batteryWidth;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The layout must be set before any findViewById call below, or every lookup returns null.
		setContentView(R.layout.bt_optimize);

		typeface = FontLoader.getTypeface(this);
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		prefsEditor = prefs.edit();

		ImageView settingsButton = (ImageView) findViewById(R.id.imgsettingicon);
		TextView infoName = (TextView) findViewById(R.id.txtinfoname);
		infoName.setTypeface(typeface);
		infoName.setText(getString(R.string.optimize));
		// On this screen the settings icon only closes the activity.
		settingsButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Ocz_Optimize_screen.this.finish();
			}
		});

		deviceSizeFlag = prefs.getInt("devicesize_flag", 0);
		handler = new Handler();
		// One fade animation instance is shared by all five power rows.
		fadeAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_out);

		// The Wi‑Fi service is taken from the application context rather than the activity.
		wifiManager = (WifiManager) getApplicationContext().getSystemService(
				Context.WIFI_SERVICE);
		activityManager = (ActivityManager) this
				.getSystemService(ACTIVITY_SERVICE);
		audioManager = (AudioManager) this.getSystemService(AUDIO_SERVICE);

		progressBar = (ProgressBar) findViewById(R.id.pb_optimize);
		cancelButton = (Button) findViewById(R.id.btncancel);
		cancelButton.setTypeface(typeface);
		recommendationsText = (TextView) findViewById(R.id.txtSaver_Recommendations);
		recommendationsText.setTypeface(typeface);
		powerConsumptionText = (TextView) findViewById(R.id.txtpower_consumption);
		powerConsumptionText.setTypeface(typeface);
		batteryText = (TextView) findViewById(R.id.txtbattery_text);
		batteryText.setTypeface(typeface);

		TextView manual = (TextView) findViewById(R.id.txtManual_Power_Options);
		manual.setTypeface(typeface);
		TextView wifi = (TextView) findViewById(R.id.txtDisable_wifi);
		wifi.setTypeface(typeface);
		TextView bluetooth = (TextView) findViewById(R.id.txtDisable_bluetooth);
		bluetooth.setTypeface(typeface);
		TextView silentMode = (TextView) findViewById(R.id.txtset_silent_mode);
		silentMode.setTypeface(typeface);
		TextView brightness = (TextView) findViewById(R.id.txtset_Screen_Brighness);
		brightness.setTypeface(typeface);
		TextView timeout = (TextView) findViewById(R.id.txtset_Screen_Timeout);
		timeout.setTypeface(typeface);

		wifiLayout = (LinearLayout) findViewById(R.id.llwifi_data);
		bluetoothLayout = (LinearLayout) findViewById(R.id.llbluetooth_data);
		brightnessLayout = (LinearLayout) findViewById(R.id.llscreen_brightness);
		timeoutLayout = (LinearLayout) findViewById(R.id.llscreen_timeout);
		silentModeLayout = (LinearLayout) findViewById(R.id.llsilent_mode);

		wifiButton = (Button) findViewById(R.id.btnwifidata);
		wifiButton.setTypeface(typeface);
		bluetoothButton = (Button) findViewById(R.id.btnbluetoothdata);
		bluetoothButton.setTypeface(typeface);
		brightnessButton = (ImageButton) findViewById(R.id.imgbtnscreen_brightness);
		timeoutButton = (ImageButton) findViewById(R.id.imgbtnscreen_timeout);
		silentModeButton = (ImageButton) findViewById(R.id.imgbtnsilent_mode);

		progressBar.setProgress(0);
		progressBar.setProgressDrawable(getResources().getDrawable(
				R.drawable.progressbar2));

		fillImage = (ImageView) findViewById(R.id.imgfill);
		fillRectLayout = (FrameLayout) findViewById(R.id.llfillrect);
		batteryImageLayout = (LinearLayout) findViewById(R.id.llbetteryimage);
		// Layout params read this early carry the sizes declared in the layout resource, not
		// measured ones.
		ViewGroup.LayoutParams params = fillRectLayout.getLayoutParams();
		batteryHeight = params.height;
		batteryWidth = params.width;

		// Both checks keep updateBatteryImage from dividing by a zero scale and from drawing an
		// empty fill for a zero level.
		if (BatteryConstants.batteryInfo.getScale() != 0) {
			if (BatteryConstants.batteryInfo.getLevel() != 0) {
				updateBatteryImage(BatteryConstants.batteryInfo.getLevel(),
						BatteryConstants.batteryInfo.getScale());
			}
		}
		gridView = (GridView) findViewById(R.id.gridView1);

		// Raises progress by 1 every 45 ms, so 100 steps take about 4.5 s; the last increment to
		// 101 is not passed to the bar.
		new Thread(new Runnable() {
			@Override
			public void run() {
				while (progress <= 100) {

					progress += 1;
					try {
						Thread.sleep(45);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					if (progress <= 100) {
						progressBar.setProgress(progress);
					}
				}
			}
		}).start();

		// The counter takes the values 10, 20 … 110 over eleven passes, each sleeping 350 ms once
		// timer is set and 1500 ms before that. Because timer is assigned only further down in
		// onCreate, an early pass can take the long sleep.
		new Thread(new Runnable() {

			@Override
			public void run() {

				while (progressStep <= 100) {
					progressStep += 10;

					if (timer != null) {
						try {
							Thread.sleep(350);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}

					} else {
						try {
							Thread.sleep(1500);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}

					// Reached at 100 and again at 110, so the label reflects the app list as it
					// stands on the last pass.
					if (progressStep >= 100) {
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								// Any listed app turns the button into "optimize now"; an empty
								// list offers only Finish.
								if (appsToOptimize.size() > 0) {
									cancelButton
											.setText(getString(R.string.optimize_now));
								} else {
									cancelButton
											.setText(getString(R.string.Finish));
								}
							}
						});
					} else if (progressStep >= 80) {
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
							}
						});
					} else if (progressStep >= 60) {
						// Runs at both 60 and 70, so each row is set up twice and its click
						// listener replaced once.
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								setupWifi();
								setupBluetooth();
								setupBrightness();
								setupTimeout();
								setupSound();
							}
						});
					} else if (progressStep >= 40) {
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
							}
						});
					} else if (progressStep >= 20) {
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
							}
						});
					}
				}
			}
		}).start();

		// Scheduled below to start after 1500 ms and repeat every 100 ms.
		timerTask = new TimerTask() {

			@Override
			public void run() {

				// Cancelling on the first run stops all later repeats, so the scan runs once.
				if (timer != null) {
					timer.cancel();
				}
				// The handler was created on the main thread in onCreate, so the scan and its view
				// updates run on the UI thread.
				handler.post(new Runnable() {
					public void run() {

						// Picks the first declared method named freeStorage on the package
						// manager's runtime class and calls it with the largest long and a null
						// second argument; any failure, including a signature mismatch, is
						// swallowed and the loop stops at the first name match.
						final PackageManager pm = getPackageManager();
						Method[] methods = pm.getClass()
								.getDeclaredMethods();
						for (Method method : methods) {
							Log.e("methods", method.getName());
							if (method.getName().equals("freeStorage")) {
								try {
									method.invoke(pm, Long.MAX_VALUE, null);
								} catch (Exception e) {
								}
								break;
							}
						}

						List<ActivityManager.RunningAppProcessInfo> procInfo = activityManager
								.getRunningAppProcesses();

						Log.e("procInfo.size()", "" + procInfo.size());

						for (int i = 0; i < procInfo.size(); i++) {

							ActivityManager.RunningAppProcessInfo info = procInfo.get(i);
							final String processName = info.processName;
							// A process name such as "com.example.app:remote" yields the package
							// "com.example.app" before the colon.
							final String packageName = info.processName
									.split(":")[0];
							Log.e("packageName", "" + packageName);

							// This app's own package is never scanned or listed.
							if (!packageName.equals(getPackageName())) {

								try {
									// The lookup uses the full process name, so a suffixed name is
									// not found as a package and that process is skipped by the
									// catch below.
									PackageInfo pkgInfo = pm.getPackageInfo(
											processName, 0);
									// FLAG_SYSTEM apps are left out of the list.
									boolean systemApp = isSystemApp(pkgInfo);
									Log.e("pkg_info", "" + systemApp);
									if (!systemApp) {

										try {
											// Hidden API: query the package size via reflection
											pm.getClass()
													.getMethod(
															"getPackageSizeInfo",
															String.class,
															android.content.pm.IPackageStatsObserver.class)
													.invoke(
															pm,
															processName,
															new android.content.pm.IPackageStatsObserver.Stub() {

																// The observer is called back on a binder thread,
																// which is why the list and grid are updated through
																// runOnUiThread below.
																@Override
																public void onGetStatsCompleted(
																		PackageStats pStats,
																		boolean succeeded)
																		throws RemoteException {

																	// Total bytes are code plus cache plus data; for
																	// example, 2 MB + 1 MB + 3 MB gives 6 MB. Each
																	// callback sums into a local of its own.
																	long appSize = pStats.codeSize;

																	appSize = appSize
																			+ pStats.cacheSize;
																	Log.e("cacheSize",
																			""
																					+ cacheSize);
																	Log.e("codeSize",
																			""
																					+ appSize);
																	appSize = appSize
																			+ pStats.dataSize;
																	Log.e("dataSize",
																			""
																					+ pStats.dataSize);
																	// Only non-system apps whose size came out above zero are
																	// listed, each once its own size has arrived.
																	if (appSize > 0) {
																		runOnUiThread(new Runnable() {
																			@Override
																			public void run() {
																				Drawable appicon;
																				try {
																					// If the icon cannot be loaded the app is not added,
																					// but the grid is still refreshed.
																					appicon = pm.getApplicationIcon(info.processName);
																					appsToOptimize.add(new AppItem(
																							appicon,
																							processName));
																				} catch (Exception e) {
																				}
																				showAppGrid();
																			}
																		});
																	}
																}

															});

										} catch (Exception e) {
											Log.e("codeSize", "" + e.toString());
										}
									}
								} catch (PackageManager.NameNotFoundException e1) {
								}

							}

							// Refreshes the grid after every process, before the asynchronous size
							// callbacks return, so early refreshes show only what has arrived so
							// far.
							showAppGrid();
						}
					}
				});
			}
		};

		timer = new Timer();
		timer.schedule(timerTask, 1500, 100);

		// The timer is cancelled first so that a scan which has not started yet never runs after
		// the tap.
		cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (timer != null) {
					timer.cancel();
				}
				// The action is chosen by comparing the button's text, ignoring case, with string
				// resources; any label other than "optimize now" closes the screen.
				final String btnCancelTxt = cancelButton.getText().toString();
				if (btnCancelTxt.equalsIgnoreCase(getResources().getString(
						R.string.Cancel))) {
					finish();
				} else if (btnCancelTxt.equalsIgnoreCase(getResources()
						.getString(R.string.optimize_now))) {
					// Rebuilds the adapter over the same list with its last flag set to true
					// before the kill runs.
					appAdapter = new AppGridAdapter(Ocz_Optimize_screen.this,
							R.layout.row_grid, appsToOptimize, true);
					gridView.setAdapter(appAdapter);
					// The thread waits three seconds and then hands the kill to the UI thread;
					// wait needs the thread to hold its own monitor, hence the synchronized block.
					new Thread() {
						public void run() {
							try {
								synchronized (this) {
									wait(3000);
									runOnUiThread(new Runnable() {

										@Override
										public void run() {
											killBackgroundApps();
										}
									});
								}
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}.start();

				} else if (btnCancelTxt.equalsIgnoreCase(getResources()
						.getString(R.string.Finish))) {
					finish();
				} else {
					finish();
				}
			}
		});

	}

	/**
	 * Shows the grid and the count of the apps listed so far, or hides both while there are none.
	 */
	private void showAppGrid() {
		// Builds a new adapter on every call; with 3 apps the label reads "3 " followed by the
		// power_and_memory text.
		final int size = appsToOptimize.size();
		if (size > 0) {
			gridView.setVisibility(View.VISIBLE);
			powerConsumptionText.setVisibility(View.VISIBLE);
			powerConsumptionText.setText(size
					+ " "
					+ getString(R.string.power_and_memory));
			appAdapter = new AppGridAdapter(
					Ocz_Optimize_screen.this,
					R.layout.row_grid, appsToOptimize, false);
			gridView.setAdapter(appAdapter);
		} else {
			gridView.setVisibility(View.GONE);
			powerConsumptionText.setVisibility(View.GONE);
		}
	}

	private boolean isSystemApp(PackageInfo pkgInfo) {
		// True when the FLAG_SYSTEM bit is set in the application flags.
		return (pkgInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
	}

	private void killBackgroundApps() {
		// Repeats the freeStorage reflection call made by the scan before killing anything.
		final PackageManager pm = getPackageManager();
		Method[] methods = pm.getClass().getDeclaredMethods();
		for (Method method : methods) {
			Log.e("methods", method.getName());
			if (method.getName().equals("freeStorage")) {
				try {
					method.invoke(pm, Long.MAX_VALUE, null);
				} catch (Exception e) {
				}
				break;
			}
		}

		List<ActivityManager.RunningAppProcessInfo> procInfo = activityManager
				.getRunningAppProcesses();

		Log.e("procInfo.size()", "" + procInfo.size());
		for (int i = 0; i < procInfo.size(); i++) {

			ActivityManager.RunningAppProcessInfo info = procInfo.get(i);
			final String processName = info.processName;
			final String packageName = info.processName.split(":")[0];
			Log.e("packageName", "" + packageName);

			if (!packageName.equals(getPackageName())) {

				try {
					// The lookup result is only logged here; the kill below runs whether it
					// succeeds or throws.
					PackageInfo pkgInfo = pm.getPackageInfo(processName, 0);
					boolean systemApp = isSystemApp(pkgInfo);

					Log.e("pkg_info", "" + systemApp);

				} catch (PackageManager.NameNotFoundException e) {
				}

				// Kills by package name, so every background process of that package is affected,
				// system packages included.
				activityManager.killBackgroundProcesses(packageName);

			}

		}
		// The count shown below is that of the apps listed before the kill; a fresh empty list
		// clears the grid.
		int killedCount = appsToOptimize.size();
		appsToOptimize = new ArrayList<AppItem>();

		appAdapter = new AppGridAdapter(Ocz_Optimize_screen.this,
				R.layout.row_grid, appsToOptimize, false);
		gridView.setAdapter(appAdapter);
		// Relabelling to Finish makes the next tap close the screen.
		cancelButton.setText(getString(R.string.Finish));
		powerConsumptionText.setText(killedCount + " "
				+ getString(R.string.power_and_memory_killed));
	}

	public void setupWifi() {

		// The label starts from the current Wi‑Fi state; the click below toggles it and relabels
		// at once without waiting for the state change.
		if (wifiManager.isWifiEnabled()) {
			wifiButton.setText(getString(R.string.ON));
		} else {
			wifiButton.setText(getString(R.string.OFF));
		}
		wifiLayout.setVisibility(View.VISIBLE);
		wifiLayout.setAnimation(fadeAnimation);
		wifiButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (wifiManager.isWifiEnabled()) {
					wifiManager.setWifiEnabled(false);
					wifiButton.setText(getString(R.string.OFF));
				} else {
					wifiManager.setWifiEnabled(true);
					wifiButton.setText(getString(R.string.ON));
				}
			}
		});
	}

	private void setupBluetooth() {

		bluetoothLayout.setVisibility(View.VISIBLE);
		bluetoothLayout.setAnimation(fadeAnimation);
		// With no adapter the label is left as the layout set it; STATE_TURNING_ON also leaves it
		// unchanged.
		bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		if (bluetoothAdapter != null) {
			if (bluetoothAdapter.getState() == BluetoothAdapter.STATE_ON) {
				bluetoothButton.setText(getString(R.string.ON));
			} else if (bluetoothAdapter.getState() == BluetoothAdapter.STATE_OFF) {
				bluetoothButton.setText(getString(R.string.OFF));
			} else if (bluetoothAdapter.getState() == BluetoothAdapter.STATE_TURNING_OFF) {
				bluetoothButton.setText(getString(R.string.OFF));
			}
		}

		bluetoothButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The adapter is fetched again on each tap; a tap while Bluetooth is turning off
				// turns it back on.
				bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
				if (bluetoothAdapter == null) {
					Toast.makeText(
							Ocz_Optimize_screen.this,
							getResources()
									.getString(
											R.string.Device_does_not_support_Bluetooth),
							Toast.LENGTH_SHORT).show();
				} else if (bluetoothAdapter.getState() == BluetoothAdapter.STATE_ON) {
					bluetoothAdapter.disable();
					bluetoothButton.setText(getString(R.string.OFF));
				} else if (bluetoothAdapter.getState() == BluetoothAdapter.STATE_OFF) {
					bluetoothAdapter.enable();
					bluetoothButton.setText(getString(R.string.ON));
				} else if (bluetoothAdapter.getState() == BluetoothAdapter.STATE_TURNING_OFF) {
					bluetoothAdapter.enable();
					bluetoothButton.setText(getString(R.string.ON));
				}
			}
		});
	}

	private void setupBrightness() {

		brightnessLayout.setVisibility(View.VISIBLE);
		brightnessLayout.setAnimation(fadeAnimation);
		// Window and its attributes are cached in fields because the brightness dialog writes
		// screenBrightness into them.
		window = this.getWindow();
		windowParams = window.getAttributes();

		try {

			brightnessValue = Settings.System.getInt(getContentResolver(),
					Settings.System.SCREEN_BRIGHTNESS);
			Log.e("curBrightnessValue", "" + brightnessValue);

		} catch (Settings.SettingNotFoundException e) {
			brightnessValue = 25;
			Toast.makeText(
					Ocz_Optimize_screen.this,
					getResources()
							.getString(R.string.Setting_Not_Found),
					Toast.LENGTH_SHORT).show();

		}

		// Maps 0 to 255 onto five icons: at most 25 is level 0, 63 is 1, 127 is 2, 191 is 3, 255
		// is 4; e.g. 100 gives level 2. A value of 0 shows the lowest icon but leaves
		// brightnessLevel as it was.
		if (brightnessValue == 0) {
			brightnessButton
					.setBackgroundResource(R.drawable.brightness_1_36);
		} else if (brightnessValue <= 25) {
			brightnessLevel = 0;
			brightnessButton
					.setBackgroundResource(R.drawable.brightness_1_36);
		} else if (brightnessValue <= 63) {
			brightnessLevel = 1;
			brightnessButton
					.setBackgroundResource(R.drawable.brightness_2_36);
		} else if (brightnessValue <= 127) {
			brightnessLevel = 2;
			brightnessButton
					.setBackgroundResource(R.drawable.brightness_3_36);
		} else if (brightnessValue <= 191) {
			brightnessLevel = 3;
			brightnessButton
					.setBackgroundResource(R.drawable.brightness_4_36);
		} else if (brightnessValue <= 255) {
			brightnessLevel = 4;
			brightnessButton
					.setBackgroundResource(R.drawable.brightness_5_36);
		}

		brightnessButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				window = Ocz_Optimize_screen.this.getWindow();
				windowParams = window.getAttributes();

				try {

					brightnessValue = Settings.System
							.getInt(getContentResolver(),
									Settings.System.SCREEN_BRIGHTNESS);
					Log.e("curBrightnessValue", "" + brightnessValue);

				} catch (Settings.SettingNotFoundException e) {
					brightnessValue = 25;
					Toast.makeText(
							Ocz_Optimize_screen.this,
							getResources().getString(
									R.string.Setting_Not_Found),
							Toast.LENGTH_SHORT).show();

				}

				// Recomputes the level on each tap so the dialog preselects the current system
				// value; for 0 the previous level is kept.
				if (brightnessValue != 0) {

					if (brightnessValue <= 25) {
						brightnessLevel = 0;
					} else if (brightnessValue <= 63) {
						brightnessLevel = 1;
					} else if (brightnessValue <= 127) {
						brightnessLevel = 2;
					} else if (brightnessValue <= 191) {
						brightnessLevel = 3;
					} else if (brightnessValue <= 255) {
						brightnessLevel = 4;
					}
				}
				showBrightnessDialog(brightnessLevel);
			}
		});
	}

	private void setupTimeout() {

		timeoutLayout.setVisibility(View.VISIBLE);
		timeoutLayout.setAnimation(fadeAnimation);
		// Reads the screen-off timeout in milliseconds, defaulting to 0 when unset.
		timeoutLevel = Settings.System.getInt(getContentResolver(),
				Settings.System.SCREEN_OFF_TIMEOUT, 0);
		Log.e("setTimeout", "" + timeoutLevel);
		// Only the six exact values map to an index; any other, such as 300000 for five minutes,
		// falls back to index 0 and the 15-second icon.
		if (timeoutLevel == 15000) {
			timeoutLevel = 0;
			timeoutButton.setBackgroundResource(R.drawable.timeout_15s36);
		} else if (timeoutLevel == 30000) {
			timeoutLevel = 1;
			timeoutButton.setBackgroundResource(R.drawable.timeout_30s_36);
		} else if (timeoutLevel == 60000) {
			timeoutLevel = 2;
			timeoutButton.setBackgroundResource(R.drawable.timeout_1m_36);
		} else if (timeoutLevel == 120000) {
			timeoutLevel = 3;
			timeoutButton.setBackgroundResource(R.drawable.timeout_2m_36);
		} else if (timeoutLevel == 600000) {
			timeoutLevel = 4;
			timeoutButton.setBackgroundResource(R.drawable.timeout_10m_36);
		} else if (timeoutLevel == 1800000) {
			timeoutLevel = 5;
			timeoutButton.setBackgroundResource(R.drawable.timeout_30m_36);
		} else {
			timeoutLevel = 0;
			timeoutButton.setBackgroundResource(R.drawable.timeout_15s36);
		}

		timeoutButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				timeoutLevel = Settings.System.getInt(getContentResolver(),
						Settings.System.SCREEN_OFF_TIMEOUT, 0);
				Log.e("setTimeout", "" + timeoutLevel);
				if (timeoutLevel == 15000) {
					timeoutLevel = 0;
				} else if (timeoutLevel == 30000) {
					timeoutLevel = 1;
				} else if (timeoutLevel == 60000) {
					timeoutLevel = 2;
				} else if (timeoutLevel == 120000) {
					timeoutLevel = 3;
				} else if (timeoutLevel == 600000) {
					timeoutLevel = 4;
				} else if (timeoutLevel == 1800000) {
					timeoutLevel = 5;
				} else {
					timeoutLevel = 0;
				}
				showTimeoutDialog(timeoutLevel);
			}
		});
	}

	private void setupSound() {

		silentModeLayout.setVisibility(View.VISIBLE);
		silentModeLayout.setAnimation(fadeAnimation);
		soundMode = audioManager.getRingerMode();
		Log.e("sound_mode", "" + soundMode);
		Log.e("stream_volume",
				"" + audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
		Log.e("stream_notify_volume", ""
				+ audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION));

		// deviceSizeFlag is the screen size category from preferences (default 0). On large screens
		// and above the row works on media volume steps instead of the ringer mode.
		if (deviceSizeFlag >= Configuration.SCREENLAYOUT_SIZE_LARGE) {
			// Music volume steps choose the icon: 0 or less is silent, 1 to 2 low, 7 or more high,
			// 3 to 6 middle.
			soundMode = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
			if (soundMode <= 0) {
				silentModeButton.setBackgroundResource(R.drawable.silent_32);
			} else if (soundMode <= 2) {
				silentModeButton.setBackgroundResource(R.drawable.sound_1_32);
			} else if (soundMode >= 7) {
				silentModeButton.setBackgroundResource(R.drawable.sound_3_32);
			} else {
				silentModeButton.setBackgroundResource(R.drawable.sound_2_32);
			}
		} else {

			soundMode = audioManager.getRingerMode();

			if (soundMode == AudioManager.RINGER_MODE_SILENT) {
				silentModeButton.setBackgroundResource(R.drawable.silent_32);
			} else if (soundMode == AudioManager.RINGER_MODE_VIBRATE) {
				silentModeButton.setBackgroundResource(R.drawable.vibrate_32);
			} else if (soundMode == AudioManager.RINGER_MODE_NORMAL) {
				silentModeButton.setBackgroundResource(R.drawable.sound_3_32);
			}
		}
		silentModeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (deviceSizeFlag >= Configuration.SCREENLAYOUT_SIZE_LARGE) {
					soundMode = audioManager
							.getStreamVolume(AudioManager.STREAM_MUSIC);
					Log.e("sound_mode", "" + soundMode);
					// Each tap moves music and notification volume one stage along 7 or more, then
					// 0, then 2, then 4, then 7; the final flag 0 requests no volume UI or sound.
					if (soundMode >= 7) {
						silentModeButton
								.setBackgroundResource(R.drawable.silent_32);
						audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
								0, 0);
						audioManager.setStreamVolume(
								AudioManager.STREAM_NOTIFICATION, 0, 0);
					} else if (soundMode <= 0) {
						silentModeButton
								.setBackgroundResource(R.drawable.sound_1_32);
						audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
								2, 0);
						audioManager.setStreamVolume(
								AudioManager.STREAM_NOTIFICATION, 2, 0);
					} else if (soundMode <= 2) {
						silentModeButton
								.setBackgroundResource(R.drawable.sound_2_32);
						audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
								4, 0);
						audioManager.setStreamVolume(
								AudioManager.STREAM_NOTIFICATION, 4, 0);
					} else if (soundMode <= 4 || soundMode < 7) {
						silentModeButton
								.setBackgroundResource(R.drawable.sound_3_32);
						audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
								7, 0);
						audioManager.setStreamVolume(
								AudioManager.STREAM_NOTIFICATION, 7, 0);
					}
				} else {
					// Cycles the ringer normal, silent, vibrate, normal, saving the new mode under
					// "sound_mode" in preferences.
					soundMode = audioManager.getRingerMode();
					if (soundMode == AudioManager.RINGER_MODE_NORMAL) {
						silentModeButton
								.setBackgroundResource(R.drawable.silent_32);
						audioManager
								.setRingerMode(AudioManager.RINGER_MODE_SILENT);
						prefsEditor.putInt("sound_mode",
								AudioManager.RINGER_MODE_SILENT);
						prefsEditor.commit();
					} else if (soundMode == AudioManager.RINGER_MODE_SILENT) {
						silentModeButton
								.setBackgroundResource(R.drawable.vibrate_32);
						prefsEditor.putInt("sound_mode",
								AudioManager.RINGER_MODE_VIBRATE);
						prefsEditor.commit();
						audioManager
								.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
					} else if (soundMode == AudioManager.RINGER_MODE_VIBRATE) {
						silentModeButton
								.setBackgroundResource(R.drawable.sound_3_32);
						prefsEditor.putInt("sound_mode",
								AudioManager.RINGER_MODE_NORMAL);
						prefsEditor.commit();
						audioManager
								.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
					}
				}
			}
		});
	}

	/**
	 * When this activity is embedded in a parent activity, dialogs are built on the parent;
	 * otherwise on this activity.
	 */
	private Context getDialogContext() {
		Context context;
		if (getParent() != null) {
			context = getParent();
		} else {
			context = this;
		}
		return context;
	}

	protected void showBrightnessDialog(int curBrightnessValue) {
		try {
			final CharSequence[] items = {
					getString(R.string.per_10),
					getString(R.string.per_25),
					getString(R.string.per_50),
					getString(R.string.per_75),
					getString(R.string.per_100)};
			AlertDialog.Builder builder = new AlertDialog.Builder(
					getDialogContext());
			builder.setIcon(R.mipmap.ic_launcher);
			builder.setTitle(getString(R.string.Screen_Brightness));

			// The dialog preselects the given index, which must lie in 0 to 4.
			builder.setSingleChoiceItems(items, curBrightnessValue,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int item) {
							dialog.dismiss();
							float brightness = 0.1f;
							brightnessLevel = brightnessLevel + 1;
							Log.e("brighnessvalue", "" + brightnessLevel);
							if (item == 0) {
								brightnessButton
										.setBackgroundResource(R.drawable.brightness_1_36);
								brightness = 0.1f;
								// screenBrightness is a fraction from 0 to 1 and affects only this
								// window until setAttributes below applies it.
								windowParams.screenBrightness = brightness;
							} else if (item == 1) {
								brightness = 0.25f;
								windowParams.screenBrightness = brightness;
								brightnessButton
										.setBackgroundResource(R.drawable.brightness_2_36);
							} else if (item == 2) {
								brightness = 0.50f;
								windowParams.screenBrightness = brightness;
								brightnessButton
										.setBackgroundResource(R.drawable.brightness_3_36);
							} else if (item == 3) {
								brightness = 0.75f;
								windowParams.screenBrightness = brightness;
								brightnessButton
										.setBackgroundResource(R.drawable.brightness_4_36);
							} else if (item == 4) {
								brightnessLevel = 0;
								brightness = 1.00f;
								windowParams.screenBrightness = brightness;
								brightnessButton
										.setBackgroundResource(R.drawable.brightness_5_36);
							}
							Log.e("brightness", "" + brightness);
							window.setAttributes(windowParams);
							// Scales the fraction to 0 to 255 by truncation: 0.1, 0.25, 0.5, 0.75
							// and 1.0 give 25, 63, 127, 191 and 255, each the top of its range in
							// setupBrightness, so the next opening preselects the same item.
							int sysBackLightValue = (int) (brightness * 255);

							Log.e("SysBackLightValue", "" + sysBackLightValue);

							FontLoader
									.putSystemSetting(Ocz_Optimize_screen.this,
											Settings.System.SCREEN_BRIGHTNESS,
											sysBackLightValue);

						}
					});

			AlertDialog alert = builder.create();
			alert.show();

		} catch (final Exception e) {
			// Any exception while building or showing the dialog is logged and the dialog is
			// skipped.
			Log.e("Error playing file:- ", "" + e.toString());
		}
	}

	protected void showTimeoutDialog(int curTimeoutLevel) {
		try {
			final CharSequence[] items = {
					getString(R.string.seconds_15),
					getString(R.string.seconds_30),
					getString(R.string.minute_1),
					getString(R.string.minutes_2),
					getString(R.string.minutes_10),
					getString(R.string.minutes_30)};
			AlertDialog.Builder builder = new AlertDialog.Builder(
					getDialogContext());
			builder.setIcon(R.mipmap.ic_launcher);
			builder.setTitle(getString(R.string.Screen_Time_out));

			builder.setSingleChoiceItems(items, curTimeoutLevel,
					new DialogInterface.OnClickListener() {
						// Keeps the last chosen timeout in milliseconds for this dialog's
						// listener.
						private int timeoutMillis;

						public void onClick(DialogInterface dialog, int item) {
							dialog.dismiss();

							if (item == 0) {
								timeoutMillis = 15000;
								timeoutButton
										.setBackgroundResource(R.drawable.timeout_15s36);
							} else if (item == 1) {
								timeoutMillis = 30000;
								timeoutButton
										.setBackgroundResource(R.drawable.timeout_30s_36);
							} else if (item == 2) {
								timeoutMillis = 60000;
								timeoutButton
										.setBackgroundResource(R.drawable.timeout_1m_36);
							} else if (item == 3) {
								timeoutMillis = 120000;
								timeoutButton
										.setBackgroundResource(R.drawable.timeout_2m_36);
							} else if (item == 4) {
								timeoutMillis = 600000;
								timeoutButton
										.setBackgroundResource(R.drawable.timeout_10m_36);
							} else if (item == 5) {
								timeoutMillis = 1800000;
								timeoutButton
										.setBackgroundResource(R.drawable.timeout_30m_36);
							}
							// Failures writing the system timeout are ignored, leaving the icon
							// already updated above.
							try {
								FontLoader.putSystemSetting(Ocz_Optimize_screen.this, 
										Settings.System.SCREEN_OFF_TIMEOUT,
										timeoutMillis);
							} catch (Exception e) {
							}

						}
					});

			AlertDialog alert = builder.create();
			alert.show();

		} catch (final Exception e) {
			Log.e("Error playing file:- ", "" + e.toString());
		}
	}

	private void updateBatteryImage(int level, int scale) {
		Log.e("level", "" + level);
		Log.e("scale2", "" + scale);
		Log.e("paramsheightvaleu", "" + batteryHeight);
		// Multiplying before dividing keeps integer precision: a height of 200 at level 50 of
		// scale 100 gives a 100 pixel fill.
		int batteryLevel = (batteryHeight * level) / scale;
		Log.e("batlevel", "" + batteryLevel);
		float dpi = getBaseContext().getResources().getDisplayMetrics().xdpi;
		float dp = getBaseContext().getResources().getDisplayMetrics().density;
		Log.e("dp", "" + dp);
		Log.e("dpi", "" + dpi);
		float noseWidthDp = 10.0f;
		// Converts 10 dp to pixels with rounding; at density 1.5 that is 15 + 0.5 = 15.5,
		// truncated to 15.
		int nosePositionPixels = (int) (noseWidthDp
				* getBaseContext().getResources().getDisplayMetrics().density + 0.5f);
		Log.e("nosePositionPixels", "" + nosePositionPixels);

		Bitmap bitmap;
		// At a density of exactly 1.0 the bitmap is twice the computed fill height; otherwise it
		// uses that height as is.
		if (dp == 1.0f) {
			bitmap = Bitmap.createBitmap(160, batteryLevel * 2,
					Bitmap.Config.ARGB_8888);
		} else {
			bitmap = Bitmap.createBitmap(160, batteryLevel,
					Bitmap.Config.ARGB_8888);
		}
		bitmap.eraseColor(getResources().getColor(
				R.color.battery_center_color));
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(getResources().getColor(R.color.battery_center_color));

		// A vertical gradient over 0 to 300 pixels, clamped beyond, drawn in a 300 by 300
		// rectangle that more than covers the 160 pixel wide bitmap.
		Shader shader = new LinearGradient(0, 0, 0, 300, getResources()
				.getColor(R.color.battery_second_color), getResources()
				.getColor(R.color.battery_first_color),
				Shader.TileMode.CLAMP);
		Paint paint = new Paint();
		paint.setStyle(Paint.Style.FILL);
		paint.setShader(shader);
		canvas.drawRect(0, 0, 300, 300, paint);

		if (bitmap != null) {
			fillImage.setImageBitmap(bitmap);
		}
		if (level != 0) {
			if (scale != 0) {
				// Percentage uses integer division, e.g. level 37 of scale 50 gives 74%.
				int value = (level * 100) / scale;
				batteryText.setText(value + "%");
			}
		}
	}
}
