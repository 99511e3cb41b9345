/*
 * Shows the battery's charge as a fill bar, a percent and three charging stages (fast, full,
 * trickle), under a row of tabs; the Battery, Mode, Details and Task Killer tabs start their
 * screen and finish this one. While the activity exists after its first resume, a receiver for
 * ACTION_BATTERY_CHANGED copies each broadcast into the shared BatteryConstants.batteryInfo and
 * calls updateLevel, which onResume also calls with the values already stored there. updateLevel
 * sizes fillRect from the width read in onCreate, then picks stage texts, icons, line colours and
 * rotating circles from the plug type and percent. Touching a stage icon opens a tooltip popup
 * that a Timer dismisses two seconds later through the main-thread Handler.
 */
package com.norralix.battery.doctor;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

import unnamed.BatteryConstants;
import unnamed.FontLoader;

public class Ocz_Charge extends Activity {

	private TextView chargeIconText, batteryText;
	private ImageView chargeIcon, fastChargeCircle, fullChargeCircle,
			trickleChargeCircle;
	private ImageView fastChargeIcon, trickleChargeIcon, fullChargeIcon;
	private TextView fastChargeTitle, fullChargeTitle, trickleChargeTitle;
	private TextView fastChargeText, fullChargeText, trickleChargeText;
	private LinearLayout fullChargeLine, fastChargeLine;
	private ImageView batteryButton, modeButton, detailsButton,
			taskKillerButton;
	/**
	 * Last charge percent, written by both batteryReceiver and updateLevel; updateLevel's stage
	 * branch reads it after its own update.
	 */
	private int percent;
	/**
	 * Holds at most one tooltip: showTooltip dismisses any earlier one before creating the next,
	 * and the timer's runnable nulls it after dismissing.
	 */
	private PopupWindow popUp;
	private View popUpView;
	private Animation rotateAnimation, fadeAnimation, slideInAnimation;
	private LinearLayout chargeRoot, batteryTab, modeTab, chargeTab,
			detailsTab, taskKillerTab;
	private TimerTask hideTask;
	private Timer timer;
	private Typeface typeface;
	private Intent summaryIntent;
	private Intent serviceIntent;
	private SharedPreferences.Editor editor;
	private SharedPreferences prefs;
	private int deviceSizeFlag;
	private LinearLayout batteryImageLayout;
	private FrameLayout fillRect;
	/**
	 * Created on the main thread in onCreate, so the Timer thread posts the popup dismissal
	 * through it.
	 */
	private Handler handler;
	private int level;
	/**
	 * The full bar width from the layout params, read once in onCreate; updateLevel scales from
	 * this value because it keeps overwriting the live width.
	 */
	private int fillWidth;
	private int plugged;
	private int scale;
	private int status;
	private int iconSmall;
	private int health;
	private String technology;
	private int temperature;
	private int voltage;
	private boolean present;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bt_charge);

		typeface = FontLoader.getTypeface(Ocz_Charge.this);
		chargeRoot = (LinearLayout) findViewById(R.id.llbtcharge);
		slideInAnimation = AnimationUtils.loadAnimation(Ocz_Charge.this,
				R.anim.slide_in_right);
		rotateAnimation = AnimationUtils.loadAnimation(Ocz_Charge.this,
				R.anim.rotate);
		chargeRoot.startAnimation(slideInAnimation);
		handler = new Handler();

		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		editor = prefs.edit();

		TextView txtHeading = (TextView) findViewById(R.id.txtinfoname);
		txtHeading.setTypeface(typeface);
		txtHeading.setText(getString(R.string.Charge));

		// The screen size category; large screens and above get the wider tooltip arrow margins in
		// showTooltip.
		deviceSizeFlag = prefs.getInt("devicesize_flag", 0);
		batteryText = (TextView) findViewById(R.id.txtbattery_text);
		batteryText.setTypeface(typeface);

		chargeIconText = (TextView) findViewById(R.id.txtimgchargeicon);
		chargeIconText.setTypeface(typeface);
		chargeIcon = (ImageView) findViewById(R.id.imgchargeicon);

		batteryButton = (ImageView) findViewById(R.id.imgbtnBattery);
		modeButton = (ImageView) findViewById(R.id.imgbtnMode);
		detailsButton = (ImageView) findViewById(R.id.imgbtnbatttery_Details);
		taskKillerButton = (ImageView) findViewById(R.id.imgbtnTask_Killer);

		chargeTab = (LinearLayout) findViewById(R.id.llCharge);
		batteryTab = (LinearLayout) findViewById(R.id.llBattery);
		modeTab = (LinearLayout) findViewById(R.id.llMode);
		detailsTab = (LinearLayout) findViewById(R.id.llbatttery_Details);
		taskKillerTab = (LinearLayout) findViewById(R.id.llTask_Killer);

		// Only the Charge tab gets the clicked background, marking this screen as the current one.
		chargeTab
				.setBackgroundResource(R.drawable.gradient_header_tab_click);
		batteryTab.setBackgroundResource(R.drawable.gradient_header_tab);
		modeTab
				.setBackgroundResource(R.drawable.gradient_header_tab);
		detailsTab.setBackgroundResource(R.drawable.gradient_header_tab);
		taskKillerTab
				.setBackgroundResource(R.drawable.gradient_header_tab);

		fastChargeCircle = (ImageView) findViewById(R.id.imgfastcharge_circle);
		fastChargeIcon = (ImageView) findViewById(R.id.imgfastcharge);
		fastChargeLine = (LinearLayout) findViewById(R.id.imgfastcharge_line);

		fullChargeCircle = (ImageView) findViewById(R.id.imgfullcharge_circle);
		fullChargeIcon = (ImageView) findViewById(R.id.imgfullcharge);
		fullChargeLine = (LinearLayout) findViewById(R.id.imgfullcharge_line);

		trickleChargeCircle = (ImageView) findViewById(R.id.imgtricklecharge_circle);
		trickleChargeIcon = (ImageView) findViewById(R.id.imgtricklecharge);

		fastChargeTitle = (TextView) findViewById(R.id.txtfastcharge_title);
		fastChargeTitle.setTypeface(typeface);
		fastChargeText = (TextView) findViewById(R.id.txtfastcharge);
		fastChargeText.setTypeface(typeface);

		fullChargeTitle = (TextView) findViewById(R.id.txtfullcharge_title);
		fullChargeTitle.setTypeface(typeface);
		fullChargeText = (TextView) findViewById(R.id.txtfullcharge);
		fullChargeText.setTypeface(typeface);

		trickleChargeTitle = (TextView) findViewById(R.id.txttricklecharge_title);
		trickleChargeTitle.setTypeface(typeface);
		trickleChargeText = (TextView) findViewById(R.id.txttricklecharge);
		trickleChargeText.setTypeface(typeface);

		// ..................Tooltip Click Listener...........

		fastChargeIcon.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				// The icon drawable's top-left bounds become the popup's drop-down offsets. Every
				// touch event calls showTooltip again, replacing the popup, and returning false
				// leaves the event unconsumed.
				Rect rect = fastChargeIcon.getDrawable().getBounds();
				int x = rect.left;
				int y = rect.top;
				showTooltip(fastChargeIcon, x, y, "fastcharge");
				return false;
			}
		});

		fullChargeIcon.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				Rect rect = fullChargeIcon.getDrawable().getBounds();
				int x = rect.left;
				int y = rect.top;
				showTooltip(fullChargeIcon, x, y, "fullcharge");
				return false;
			}
		});

		trickleChargeIcon.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				Rect rect = trickleChargeIcon.getDrawable().getBounds();
				int x = rect.left;
				int y = rect.top;
				showTooltip(trickleChargeIcon, x, y, "tricklecharge");
				return false;
			}
		})

		;

		// ...............................Tab click listeners.......................................................

		batteryTab.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Finishing right after starting the next screen keeps tabs from piling up on the
				// back stack; overridePendingTransition(0, 0) drops the switch animation.
				Intent i = new Intent(Ocz_Charge.this, MainActivity.class);
				startActivity(i);
				finish();
				overridePendingTransition(0, 0);
			}
		});

		detailsTab.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(Ocz_Charge.this, Ocz_Details.class);
				startActivity(i);
				finish();

				overridePendingTransition(0, 0);
			}
		});

		taskKillerTab.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(Ocz_Charge.this, Ocz_Task_Killer.class);
				startActivity(i);
				finish();
				overridePendingTransition(0, 0);

			}
		});

		modeTab.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Ocz_Charge.this,
						Ocz_Mode_Setting_List.class);
				startActivity(intent);
				finish();
				overridePendingTransition(0, 0);
			}
		});

		TextView batteryName = (TextView) findViewById(R.id.txtBatteryn);
		batteryName.setTypeface(typeface);

		TextView chargeName = (TextView) findViewById(R.id.txtCharge);
		chargeName.setTypeface(typeface);

		TextView modeName = (TextView) findViewById(R.id.txtMode);
		modeName.setTypeface(typeface);

		TextView detailsName = (TextView) findViewById(R.id.txtbatttery_Details);
		detailsName.setTypeface(typeface);

		TextView taskKillerName = (TextView) findViewById(R.id.txtTask_Killer);
		taskKillerName.setTypeface(typeface);

		fillRect = (FrameLayout) findViewById(R.id.llfillrect);
		batteryImageLayout = (LinearLayout) findViewById(R.id.llbetteryimage);
		fillWidth = fillRect.getLayoutParams().width;

	}

	@Override
	protected void onResume() {
		super.onResume();

		// Skips the redraw while the stored level or scale is still 0, which also keeps
		// updateLevel from dividing by a zero scale.
		if (BatteryConstants.batteryInfo.getLevel() != 0
				&& BatteryConstants.batteryInfo.getScale() != 0) {
			updateLevel(BatteryConstants.batteryInfo.getLevel(),
					BatteryConstants.batteryInfo.getScale());
		}

		summaryIntent = new Intent(Intent.ACTION_POWER_USAGE_SUMMARY);

		PackageManager pm = getPackageManager();
		// A device with no power usage screen has nothing to open.
		final boolean hasPowerUsage = pm.resolveActivity(summaryIntent, 0) != null;
		// The listener is set again on each resume with that resume's hasPowerUsage result.
		batteryImageLayout.setOnClickListener(new View.OnClickListener() {

			@SuppressLint("NewApi")
			@Override
			public void onClick(View arg0) {
				if (hasPowerUsage) {
					startActivity(summaryIntent);
				}
			}
		});

		// ACTION_BATTERY_CHANGED is a sticky broadcast, so registering delivers the current
		// battery state to batteryReceiver right away.
		registerReceiver(batteryReceiver, new IntentFilter(
				Intent.ACTION_BATTERY_CHANGED));

	}

	@Override
	protected void onDestroy() {
		// A tooltip still showing goes with its timer.
		if (timer != null) {
			timer.cancel();
		}
		if (popUp != null) {
			popUp.dismiss();
		}
		// Failures from stopService and unregisterReceiver are swallowed so teardown still reaches
		// super.onDestroy.
		try {
			if (serviceIntent != null) {
				stopService(serviceIntent);
			}
		} catch (Exception e) {
		}

		try {
			if (batteryReceiver != null) {
				unregisterReceiver(batteryReceiver);
			}
		} catch (Exception e) {

		}

		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	private BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			// Missing integer extras read as 0.
			health = intent.getIntExtra(BatteryManager.EXTRA_HEALTH, 0);
			Log.e("health", "" + health);
			iconSmall = intent.getIntExtra(BatteryManager.EXTRA_ICON_SMALL, 0);
			Log.e("icon_small", "" + iconSmall);
			plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
			Log.e("plugged", "" + plugged);
			present = intent.getExtras()
					.getBoolean(BatteryManager.EXTRA_PRESENT);
			Log.e("present", "" + present);
			technology = intent.getExtras()
					.getString(BatteryManager.EXTRA_TECHNOLOGY);
			Log.e("technology", "" + technology);
			temperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE,
					0);
			Log.e("temperature", "" + temperature);
			voltage = intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0);
			Log.e("voltage", "" + voltage);
			level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
			Log.e("level", "" + level);
			status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, 0);
			Log.e("status", "" + status);
			scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 0);
			Log.e("scale", "" + scale);
			// Divides by scale, so this expects the broadcast to carry a nonzero EXTRA_SCALE; e.g.
			// level 45 and scale 100 give 45.
			percent = level * 100 / scale;
			
			// Storing the values in the shared batteryInfo lets onResume redraw from the last
			// broadcast before a new one arrives.
			BatteryConstants.batteryInfo.setHealth(health);
			BatteryConstants.batteryInfo.setLevel(level);
			BatteryConstants.batteryInfo.setPlugged(plugged);
			BatteryConstants.batteryInfo.setScale(scale);
			BatteryConstants.batteryInfo.setStatus(status);
			BatteryConstants.batteryInfo.setTechnology(technology);
			BatteryConstants.batteryInfo.setTemperature(temperature);
			BatteryConstants.batteryInfo.setVoltage(voltage);

			updateLevel(BatteryConstants.batteryInfo.getLevel(),
					BatteryConstants.batteryInfo.getScale());

		}
	};

	/**
	 * Redraws the whole charge panel from a level and scale: first the bar width, then the percent
	 * text, then the plug label and icon and the three stage indicators. The stage branch reads
	 * the percent field, which this method refreshes only when level and scale are both nonzero.
	 */
	private void updateLevel(int level, int scale) {

		Log.e("level", "" + level);
		Log.e("scale", "" + scale);
		ViewGroup.LayoutParams lp = fillRect.getLayoutParams();
		Log.e("params width", "" + fillWidth);
		// Scales the bar to the level, e.g. fillWidth 200, level 45, scale 100 gives 90. This runs
		// before the zero check below, so scale must already be nonzero.
		lp.width = fillWidth * level / scale;
		Log.e("params width", "" + lp.width);
		fillRect.setLayoutParams(lp);

		if (level != 0 && scale != 0) {
			percent = level * 100 / scale;
			batteryText.setText(percent + "%");
		}

		// When either shared object is null, only the plug label and icon are hidden and the stage
		// views keep whatever they last showed.
		if (BatteryConstants.batteryInfo != null && BatteryConstants.pluggedNames != null) {

			// Plugged types 0 and 3 take the not-charging branch. The label is looked up in
			// pluggedNames using the type converted to a string.
			if (BatteryConstants.batteryInfo.getPlugged() != 0
					&& BatteryConstants.batteryInfo.getPlugged() != 3) {
				chargeIconText.setVisibility(View.VISIBLE);
				chargeIcon.setVisibility(View.VISIBLE);
				String plugged = BatteryConstants.pluggedNames
						.get(BatteryConstants.batteryInfo.getPlugged() + "");
				chargeIconText.setText(plugged);
				// The label is matched case-insensitively; a label other than AC, USB or Wireless
				// keeps the previous icon.
				if (plugged.equalsIgnoreCase("AC")) {
					chargeIcon.setImageResource(R.drawable.plug_32);
				} else if (plugged.equalsIgnoreCase("USB")) {
					chargeIcon.setImageResource(R.drawable.usb_32);
				} else if (plugged.equalsIgnoreCase("Wireless")) {
					chargeIcon.setImageResource(R.drawable.wifi36);
				}
				fadeAnimation = AnimationUtils.loadAnimation(Ocz_Charge.this,
						R.anim.fade_in_fade_out);
				chargeIcon.startAnimation(fadeAnimation);

				// Stages follow the percent: at 75 fast charge is ongoing, at 90 fast is finished
				// and full is ongoing, and at 100 both are finished and trickle is ongoing. Each
				// stage reached also turns the line before it to the second colour.
				if (percent <= 80) {
					fastChargeText.setText(getString(R.string.Ongoing));
					fastChargeCircle.setImageResource(R.drawable.circle_32);
					fastChargeCircle.setAnimation(rotateAnimation);
					fastChargeIcon.setImageResource(R.drawable.fast_charge_32);
				} else if (percent < 100) {
					fastChargeText.setText(getString(R.string.Finished));
					fullChargeText.setText(getString(R.string.Ongoing));

					fastChargeCircle.setImageResource(R.drawable.circle_32);
					fullChargeCircle.setImageResource(R.drawable.circle_32);
					fullChargeCircle.setAnimation(rotateAnimation);

					fastChargeIcon.setImageResource(R.drawable.fast_charge_32);
					fullChargeIcon.setImageResource(R.drawable.full_charge_32);
					fastChargeLine
							.setBackgroundColor(getResources()
									.getColor(
											R.color.charge_line_second_color));
				} else {
					fastChargeText.setText(getString(R.string.Finished));
					fullChargeText.setText(getString(R.string.Finished));
					trickleChargeText.setText(getString(R.string.Ongoing));

					fastChargeCircle.setImageResource(R.drawable.circle_32);
					fullChargeCircle.setImageResource(R.drawable.circle_32);
					trickleChargeCircle.setImageResource(R.drawable.circle_32);
					trickleChargeCircle.setAnimation(rotateAnimation);

					fastChargeIcon.setImageResource(R.drawable.fast_charge_32);
					fullChargeIcon.setImageResource(R.drawable.full_charge_32);
					trickleChargeIcon.setImageResource(R.drawable.trickle_32);
					fastChargeLine
							.setBackgroundColor(getResources()
									.getColor(
											R.color.charge_line_second_color));
					fullChargeLine
							.setBackgroundColor(getResources()
									.getColor(
											R.color.charge_line_second_color));
				}
			} else {

				chargeIconText.setVisibility(View.GONE);
				chargeIcon.setVisibility(View.GONE);

				fastChargeText.setText(getString(R.string.Waiting));
				fullChargeText.setText(getString(R.string.Waiting));
				trickleChargeText.setText(getString(R.string.Waiting));

				fastChargeCircle.setImageResource(R.drawable.circle_32);
				fullChargeCircle.setImageResource(R.drawable.circle_32);
				trickleChargeCircle.setImageResource(R.drawable.circle_32);

				fastChargeIcon.setImageResource(R.drawable.fast_charge_32);
				fullChargeIcon.setImageResource(R.drawable.full_charge_32);
				trickleChargeIcon.setImageResource(R.drawable.trickle_32);

				fastChargeLine.setBackgroundColor(getResources().getColor(
						R.color.charge_line_first_color));
				fullChargeLine.setBackgroundColor(getResources().getColor(
						R.color.charge_line_first_color));

				// Clearing the animations stops the circles rotating when the device is not
				// charging.
				fastChargeCircle.setAnimation(null);
				fullChargeCircle.setAnimation(null);
				trickleChargeCircle.setAnimation(null);

			}
		} else {
			chargeIconText.setVisibility(View.GONE);
			chargeIcon.setVisibility(View.GONE);
		}
	}

	/**
	 * Fills the tooltip text and places its arrow by stage name: left with a margin for
	 * "fastcharge", centred for "fullcharge", right with a margin for "tricklecharge". Any other
	 * name leaves the text and arrow as inflated. The new popup spans the screen width and drops
	 * below image at offsets x and y, and a Timer dismisses it two seconds later.
	 */
	@SuppressLint("NewApi")
	public void showTooltip(View image, final int x, final int y, String name) {

		/*
		 *Inflate custom layout for tooltip 
		 */

		LayoutInflater inflater = (LayoutInflater) getBaseContext()
				.getSystemService(LAYOUT_INFLATER_SERVICE);
		popUpView = inflater.inflate(R.layout.pop_up_text, null);

		LinearLayout toastLayout = (LinearLayout) popUpView
				.findViewById(R.id.custom_toast_main_layout);
		TextView messageText = (TextView) popUpView
				.findViewById(R.id.custom_toast_message);
		messageText.setTypeface(typeface);

		ImageView arrowImage = (ImageView) popUpView
				.findViewById(R.id.imageView_up_arrow);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);

		if (name.equalsIgnoreCase("fastcharge")) {
			messageText.setText(getString(R.string.Use_Constant));
			params.gravity = Gravity.LEFT;

			// These margins are raw pixel values. Large screens and above get a wider offset.
			if (deviceSizeFlag >= Configuration.SCREENLAYOUT_SIZE_LARGE)
				params.setMargins(55, 0, 0, 0);
			else
				params.setMargins(30, 0, 0, 0);

		} else if (name.equalsIgnoreCase("fullcharge")) {
			messageText.setText(getString(R.string.Reduce_charge));
			params.gravity = Gravity.CENTER;
		} else if (name.equalsIgnoreCase("tricklecharge")) {
			messageText.setText(getString(R.string.Use_Trickle));
			params.gravity = Gravity.RIGHT;
			if (deviceSizeFlag >= Configuration.SCREENLAYOUT_SIZE_LARGE)
				params.setMargins(0, 0, 55, 0);
			else
				params.setMargins(0, 0, 30, 0);
		}

		arrowImage.setLayoutParams(params);

		// Dismissing the previous popup first keeps only one tooltip on screen.
		if (popUp != null) {
			popUp.dismiss();
			popUp = null;
		}

		popUp = new PopupWindow(popUpView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		if (popUp != null) {

			popUp.showAsDropDown(image, x, y);

			// Cancelling the earlier countdown keeps it from dismissing this new tooltip early.
			if (timer != null) {
				timer.cancel();
			}

			// Dismiss the tooltip after two seconds
			hideTask = new TimerTask() {

				// The task is scheduled to repeat every 100 ms after 2000 ms, but it cancels its
				// timer on its first run, so it fires once.
				public void run() {
					if (timer != null) {
						timer.cancel();
					}
					// PopupWindow must be changed on the main thread, so the dismissal is posted
					// to handler instead of running on the Timer thread.
					handler.post(new Runnable() {
						public void run() {
							if (popUp != null) {
								if (popUp.isShowing()) {
									try {
										popUp.dismiss();
									} catch (Exception e) {
									}
								}
								// Nulling the reference lets later showTooltip calls skip the
								// dismiss.
								popUp = null;
							}
						}
					});
				}
			};
			timer = new Timer();
			timer.schedule(hideTask, 2000, 100);
		}
	}

}
