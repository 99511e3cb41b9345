package com.norralix.battery.doctor;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.BatteryManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import unnamed.BatteryConstants;
import unnamed.FontLoader;

/**
 * Battery tab and the app's start. It records the screen size category that the other screens
 * read, keeps BatteryConstants.batteryInfo up to date from the battery broadcast and shows the
 * level. Its Optimize button opens the optimizer.
 */
public class MainActivity extends Activity {

	private TextView batteryText;
	private Typeface typeface;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bt_battery);

		typeface = FontLoader.getTypeface(this);
		TextView txtHeading = (TextView) findViewById(R.id.txtinfoname);
		txtHeading.setTypeface(typeface);
		txtHeading.setText(getString(R.string.Battery));

		// The size category (Configuration.SCREENLAYOUT_SIZE_*) picks the text sizes, paddings
		// and hidden options of the other screens.
		int sizeCategory = getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK;
		BatteryConstants.screenSizeCategory = sizeCategory;
		PreferenceManager.getDefaultSharedPreferences(this).edit()
				.putInt("devicesize_flag", sizeCategory).commit();

		batteryText = (TextView) findViewById(R.id.txtbattery_text);
		batteryText.setTypeface(typeface);

		Button optimizeButton = (Button) findViewById(R.id.btnoptimize);
		optimizeButton.setTypeface(typeface);
		optimizeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(MainActivity.this, Ocz_Optimize_screen.class));
			}
		});

		setupTabs(this, R.id.llBattery);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// ACTION_BATTERY_CHANGED is sticky, so the current state arrives right away.
		registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
	}

	@Override
	protected void onPause() {
		unregisterReceiver(batteryReceiver);
		super.onPause();
	}

	private BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			BatteryConstants.batteryInfo.setHealth(intent.getIntExtra(BatteryManager.EXTRA_HEALTH, 0));
			BatteryConstants.batteryInfo.setLevel(intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0));
			BatteryConstants.batteryInfo.setPlugged(intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0));
			BatteryConstants.batteryInfo.setScale(intent.getIntExtra(BatteryManager.EXTRA_SCALE, 0));
			BatteryConstants.batteryInfo.setStatus(intent.getIntExtra(BatteryManager.EXTRA_STATUS, 0));
			BatteryConstants.batteryInfo.setTechnology(intent.getStringExtra(BatteryManager.EXTRA_TECHNOLOGY));
			BatteryConstants.batteryInfo.setTemperature(intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0));
			BatteryConstants.batteryInfo.setVoltage(intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0));

			int scale = BatteryConstants.batteryInfo.getScale();
			if (scale != 0) {
				batteryText.setText(BatteryConstants.batteryInfo.getLevel() * 100 / scale + "%");
			}
		}
	};

	/**
	 * Sets up the tab bar that the tab screens include: the current tab is highlighted, and each
	 * other tab starts its screen and finishes this one, with no switch animation.
	 */
	static void setupTabs(final Activity activity, int currentTab) {
		Typeface typeface = FontLoader.getTypeface(activity);
		int[] tabs = { R.id.llBattery, R.id.llCharge, R.id.llMode, R.id.llbatttery_Details,
				R.id.llTask_Killer };
		int[] names = { R.id.txtBatteryn, R.id.txtCharge, R.id.txtMode, R.id.txtbatttery_Details,
				R.id.txtTask_Killer };
		Class<?>[] screens = { MainActivity.class, Ocz_Charge.class, Ocz_Mode_Setting_List.class,
				Ocz_Details.class, Ocz_Task_Killer.class };
		for (int i = 0; i < tabs.length; i++) {
			((TextView) activity.findViewById(names[i])).setTypeface(typeface);
			LinearLayout tab = (LinearLayout) activity.findViewById(tabs[i]);
			if (tabs[i] == currentTab) {
				tab.setBackgroundResource(R.drawable.gradient_header_tab_click);
				continue;
			}
			tab.setBackgroundResource(R.drawable.gradient_header_tab);
			final Class<?> screen = screens[i];
			tab.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					activity.startActivity(new Intent(activity, screen));
					activity.finish();
					activity.overridePendingTransition(0, 0);
				}
			});
		}
	}
}
