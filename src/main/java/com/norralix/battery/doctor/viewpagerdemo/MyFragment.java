/*
 * Shows one of two battery pages, chosen by the "current_page" argument. Page 1 estimates
 * remaining hours for standby, calls, network, music and video, and page 2 lists health, charge
 * capacity, temperature, voltage, technology, status and plug source. newInstance binds the
 * activity and reads a JSON string of stored battery details from default shared preferences; when
 * the system recreates the fragment, onCreate does this binding instead. onCreate then loads the
 * typeface, and onCreateView inflates the chosen layout and fills it. Figures come from static
 * BatteryConstants fields, and stored JSON details, when present, overwrite the matching
 * estimates.
 */
package com.norralix.battery.doctor.viewpagerdemo;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.norralix.battery.doctor.R;

import unnamed.BatteryConstants;
import unnamed.BatteryDetails;
import unnamed.FontLoader;

/**
 * Apart from currentPage, both pages share the preference, parser and typeface fields set up
 * before the view is created.
 */
public class MyFragment extends Fragment {
	/**
	 * One-based page number read in onCreate; only 1 and 2 produce a view.
	 */
	private int currentPage;
	Activity activity;
	private Typeface typeface;
	private SharedPreferences preferences;
	private BatteryDetails details;
	private Gson gson;
	/**
	 * An empty string means no stored details; a non-empty value is parsed as BatteryDetails and
	 * overrides the BatteryConstants figures.
	 */
	private String detailsJson = "";
	/**
	 * Charge level, used as a percentage in the hour and capacity estimates.
	 */
	private int batteryLevel;
	private SharedPreferences.Editor editor;

	/**
	 * Binds the activity at once, so preferences are read before the fragment is attached.
	 */
	public static MyFragment newInstance(Activity activity) {
		MyFragment myFragment = new MyFragment();
		myFragment.initialize(activity);
		return myFragment;
	}

	/**
	 * Stores the activity, caches the saved details JSON (empty when none) and prepares a Gson
	 * parser. The JSON is read only here, so a preference change made later is seen only by a
	 * newly built fragment.
	 */
	public void initialize(Activity activity) {
		this.activity = activity;
		preferences = PreferenceManager
				.getDefaultSharedPreferences(this.activity);
		editor = preferences.edit();
		detailsJson = preferences.getString("battery_details",
				"");
		gson = new Gson();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// getArguments must return the adapter's bundle here; a missing "current_page" key falls
		// back to page 1.
		super.onCreate(savedInstanceState);
		// 取得從pagerAdapter丟過來的currentPage
		currentPage = getArguments().getInt("current_page", 1);
		// A fragment that the system recreates comes without newInstance.
		if (activity == null) {
			initialize(getActivity());
		}
		// FontLoader builds the typeface from the bound activity, so the initialize step above
		// must have run first.
		typeface = FontLoader.getTypeface(activity);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View fragmentView = null;
		// Page 1: usage-time estimates, each row a label view and a value view, all given the
		// shared typeface.
		if (currentPage == 1) {
			fragmentView = inflater.inflate(
					R.layout.betteryinfo, container, false);

			// Row containers are looked up only so their padding can change on larger screens.
			LinearLayout llstandby = (LinearLayout) fragmentView
					.findViewById(R.id.llstandby);
			LinearLayout ll_phone = (LinearLayout) fragmentView
					.findViewById(R.id.llphone);
			LinearLayout ll_network = (LinearLayout) fragmentView
					.findViewById(R.id.llnetwork);
			LinearLayout ll_music = (LinearLayout) fragmentView
					.findViewById(R.id.llmusic);
			LinearLayout ll_video = (LinearLayout) fragmentView
					.findViewById(R.id.llvideo);

			TextView lbl_standby = (TextView) fragmentView
					.findViewById(R.id.lblstandby);
			lbl_standby.setTypeface(typeface);

			TextView lbl_phone = (TextView) fragmentView
					.findViewById(R.id.lblphone);
			lbl_phone.setTypeface(typeface);

			TextView lbl_network = (TextView) fragmentView
					.findViewById(R.id.lblNetwork);
			lbl_network.setTypeface(typeface);

			TextView lbl_music = (TextView) fragmentView
					.findViewById(R.id.lblmusic);
			lbl_music.setTypeface(typeface);

			TextView lbl_video = (TextView) fragmentView
					.findViewById(R.id.lblvideo);
			lbl_video.setTypeface(typeface);

			// Value views below receive the hour estimates.
			TextView txt_standby = (TextView) fragmentView
					.findViewById(R.id.txtstandby);
			txt_standby.setTypeface(typeface);

			TextView txt_phone = (TextView) fragmentView
					.findViewById(R.id.txtphone);
			txt_phone.setTypeface(typeface);

			TextView txt_network = (TextView) fragmentView
					.findViewById(R.id.txtNetwork);
			txt_network.setTypeface(typeface);

			TextView txt_music = (TextView) fragmentView
					.findViewById(R.id.txtMusic);
			txt_music.setTypeface(typeface);

			TextView txt_video = (TextView) fragmentView
					.findViewById(R.id.txtVideo);
			txt_video.setTypeface(typeface);

			// Large screens get extra row padding. Only extra-large ones also get the larger text,
			// so those screens get both changes.
			if (BatteryConstants.screenSizeCategory > Configuration.SCREENLAYOUT_SIZE_NORMAL) {
				llstandby.setPadding(0, 10, 0, 10);
				ll_phone.setPadding(0, 10, 0, 10);
				ll_network.setPadding(0, 10, 0, 10);
				ll_music.setPadding(0, 10, 0, 10);
				ll_video.setPadding(0, 10, 0, 10);

				// COMPLEX_UNIT_PX is used because getDimension already returns pixels, so the size
				// is not scaled a second time.
				if (BatteryConstants.screenSizeCategory > Configuration.SCREENLAYOUT_SIZE_LARGE) {
					lbl_standby
							.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getResources().getDimension(
									R.dimen.text18size));
					lbl_phone
							.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getResources().getDimension(
									R.dimen.text18size));
					lbl_network
							.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getResources().getDimension(
									R.dimen.text18size));
					lbl_music
							.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getResources().getDimension(
									R.dimen.text18size));
					lbl_video
							.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getResources().getDimension(
									R.dimen.text18size));
					txt_standby
							.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getResources().getDimension(
									R.dimen.text18size));
					txt_phone.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getResources().getDimension(
							R.dimen.text18size));
					txt_network
							.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getResources().getDimension(
									R.dimen.text18size));
					txt_music.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getResources().getDimension(
							R.dimen.text18size));
					txt_video.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getResources().getDimension(
							R.dimen.text18size));
				}
			}

			// Fallback source: each BatteryConstants time string is parsed as whole hours at full
			// charge and scaled by the level, multiplying first so integer division keeps
			// precision. E.g. standby "300" at level 45 gives 300*45/100 = 135 h; dividing first
			// would give 0. A non-numeric string makes parseInt throw NumberFormatException, and
			// batteryInfo must be set.
			if (BatteryConstants.standbyTime != null) {
				Log.e("ConstantData.standbytime", "" + BatteryConstants.standbyTime);
				batteryLevel = BatteryConstants.batteryInfo.getLevel();
				Log.e("intLevel", "" + batteryLevel);
				txt_standby.setText(Integer
						.parseInt(BatteryConstants.standbyTime) * batteryLevel / 100 + " h");
				txt_phone.setText(Integer
						.parseInt(BatteryConstants.phoneTime) * batteryLevel / 100 + " h");
				txt_network.setText(Integer
						.parseInt(BatteryConstants.networkTime) * batteryLevel / 100 + " h");
				txt_music.setText(Integer
						.parseInt(BatteryConstants.musicTime) * batteryLevel / 100 + " h");
				int vidvalue = Integer
						.parseInt(BatteryConstants.videoTime) * batteryLevel / 100;
				Log.e("Videodisplay", "" + BatteryConstants.videoTime);
				Log.e("intLevel", "" + batteryLevel);
				txt_video.setText(vidvalue + " h");
			}

			// Runs after the fallback and overwrites all five values, so stored details win
			// whenever both sources exist. The JSON is parsed again on each view creation, and the
			// same truncation applies, e.g. 7*50/100 = 3 h.
			if (!detailsJson.equalsIgnoreCase("")) {
				details = gson.fromJson(detailsJson, BatteryDetails.class);
				batteryLevel = BatteryConstants.batteryInfo.getLevel();
				Log.e("intLevel", "" + batteryLevel);
				txt_standby.setText(Integer
						.parseInt(details.getStandbyTime()) * batteryLevel / 100 + " h");
				txt_phone.setText(Integer
						.parseInt(details.getPhoneTime()) * batteryLevel / 100 + " h");
				txt_network.setText(Integer
						.parseInt(details.getNetworkTime()) * batteryLevel / 100 + " h");
				txt_music.setText(Integer
						.parseInt(details.getMusicTime()) * batteryLevel / 100 + " h");
				int videovalue = Integer
						.parseInt(details.getVideoTime()) * batteryLevel / 100;
				Log.e("Videodisplay", "" + BatteryConstants.videoTime);
				Log.e("intLevel", "" + batteryLevel);
				txt_video.setText(videovalue + " h");
			}
		}

		// Page 2: battery status details, with the same typeface and screen-size scaling as page 1
		// applied to a different set of rows.
		if (currentPage == 2) {
			fragmentView = inflater.inflate(
					R.layout.betterystatus, container, false);


			LinearLayout ll_health = (LinearLayout) fragmentView
					.findViewById(R.id.llhealth);

			LinearLayout llcurrentbattery = (LinearLayout) fragmentView
					.findViewById(R.id.llcurrentbattery);

			LinearLayout ll_temperature = (LinearLayout) fragmentView
					.findViewById(R.id.lltempture);

			LinearLayout ll_voltage = (LinearLayout) fragmentView
					.findViewById(R.id.llvoltage);

			LinearLayout ll_technology = (LinearLayout) fragmentView
					.findViewById(R.id.lltechnology);

			LinearLayout ll_status = (LinearLayout) fragmentView
					.findViewById(R.id.llstatus);

			LinearLayout ll_plugged = (LinearLayout) fragmentView
					.findViewById(R.id.llplugged);

			// Icon switched below between charging and not-charging images.
			ImageView img_status = (ImageView) fragmentView
					.findViewById(R.id.imgstatus);

			TextView lbl_health = (TextView) fragmentView
					.findViewById(R.id.lblhealth);
			lbl_health.setTypeface(typeface);

			TextView lbl_current_battery = (TextView) fragmentView
					.findViewById(R.id.lblcurrentbattery);
			lbl_current_battery.setTypeface(typeface);

			TextView lbl_temperature = (TextView) fragmentView
					.findViewById(R.id.lbltemperature);
			lbl_temperature.setTypeface(typeface);

			TextView lbl_voltage = (TextView) fragmentView
					.findViewById(R.id.lblvoltage);
			lbl_voltage.setTypeface(typeface);

			TextView lbl_technology = (TextView) fragmentView
					.findViewById(R.id.lbltechonlogy);
			lbl_technology.setTypeface(typeface);

			TextView lbl_status = (TextView) fragmentView
					.findViewById(R.id.lblstatus);
			lbl_status.setTypeface(typeface);

			TextView lbl_plugged = (TextView) fragmentView
					.findViewById(R.id.lblplugged);
			lbl_plugged.setTypeface(typeface);

			TextView txt_health = (TextView) fragmentView
					.findViewById(R.id.txthealth);
			txt_health.setTypeface(typeface);

			TextView txt_current_battery = (TextView) fragmentView
					.findViewById(R.id.txtcrntbattery);
			txt_current_battery.setTypeface(typeface);

			TextView txt_temperature = (TextView) fragmentView
					.findViewById(R.id.txttemperature);
			txt_temperature.setTypeface(typeface);

			TextView txt_voltage = (TextView) fragmentView
					.findViewById(R.id.txtvoltage);
			txt_voltage.setTypeface(typeface);

			TextView txt_technology = (TextView) fragmentView
					.findViewById(R.id.txttechonlogy);
			txt_technology.setTypeface(typeface);

			TextView txt_status = (TextView) fragmentView
					.findViewById(R.id.txtstatus);
			txt_status.setTypeface(typeface);

			TextView txt_plugged = (TextView) fragmentView
					.findViewById(R.id.txtplugged);
			txt_plugged.setTypeface(typeface);

			// Same two tiers as page 1: padding above normal size, larger text only above large.
			if (BatteryConstants.screenSizeCategory > Configuration.SCREENLAYOUT_SIZE_NORMAL) {
				ll_health.setPadding(0, 10, 0, 10);
				llcurrentbattery.setPadding(0, 10, 0, 10);
				ll_temperature.setPadding(0, 10, 0, 10);
				ll_voltage.setPadding(0, 10, 0, 10);
				ll_technology.setPadding(0, 10, 0, 10);
				ll_status.setPadding(0, 10, 0, 10);
				ll_plugged.setPadding(0, 10, 0, 10);
				if (BatteryConstants.screenSizeCategory > Configuration.SCREENLAYOUT_SIZE_LARGE) {
					lbl_health
							.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getResources().getDimension(
									R.dimen.text18size));
					lbl_current_battery
							.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getResources().getDimension(
									R.dimen.text18size));
					lbl_temperature
							.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getResources().getDimension(
									R.dimen.text18size));
					lbl_voltage
							.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getResources().getDimension(
									R.dimen.text18size));
					lbl_technology
							.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getResources().getDimension(
									R.dimen.text18size));
					lbl_status
							.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getResources().getDimension(
									R.dimen.text18size));
					lbl_plugged
							.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getResources().getDimension(
									R.dimen.text18size));

					txt_health.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getResources()
							.getDimension(R.dimen.text18size));
					txt_current_battery.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getResources()
							.getDimension(R.dimen.text18size));
					txt_temperature.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getResources()
							.getDimension(R.dimen.text18size));
					txt_voltage.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getResources()
							.getDimension(R.dimen.text18size));
					txt_technology.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getResources()
							.getDimension(R.dimen.text18size));
					txt_status.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getResources()
							.getDimension(R.dimen.text18size));
					txt_plugged.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getResources()
							.getDimension(R.dimen.text18size));

				}
			}

			// Health, status and plug codes become display text by looking up their decimal string
			// form in BatteryConstants name tables, e.g. health code 2 is looked up as "2".
			int health = BatteryConstants.batteryInfo.getHealth();
			String healthResult = BatteryConstants.healthNames.get(health
					+ "");

			// temperature is reported in tenths of a degree
			String temperature = BatteryConstants.batteryInfo.getTemperature() / 10f + "℃";
			// Voltage is shown unscaled with an mV suffix, e.g. 4123 becomes "4123mV"; temperature
			// above divides by 10f, so 315 becomes 31.5℃.
			String voltage = BatteryConstants.batteryInfo.getVoltage() + "mV";
			String technology = BatteryConstants.batteryInfo.getTechnology();
			// Used as a percentage for the capacity estimate below.
			int level = BatteryConstants.batteryInfo.getLevel();
			int status = BatteryConstants.batteryInfo.getStatus();
			String statusResult = BatteryConstants.statusNames.get(status
					+ "");

			// Charging icon only when the status name equals CHARGING or FULL, ignoring case; any
			// other name gets the not-charging icon. statusResult must be non-null for this call.
			if (statusResult.equalsIgnoreCase("CHARGING")
					|| statusResult.equalsIgnoreCase("FULL")) {
				img_status.setImageResource(R.drawable.status_charge_icon);
			} else {
				img_status.setImageResource(R.drawable.status_uncharge_icon);
			}

			int plugged = BatteryConstants.batteryInfo.getPlugged();

			String pluggedValue = BatteryConstants.pluggedNames.get(plugged
					+ "");
			
			// The capacity text starts as a placeholder and is overwritten in order:
			// BatteryConstants capacity if set, then stored details if present, so the last
			// available source wins. E.g. capacity 3000 at level 40 gives 3000*40/100 = 1200mAH.
			txt_current_battery.setText("Unknown mAH");
			if (BatteryConstants.batteryCapacity != null)
				txt_current_battery
						.setText((Integer
								.parseInt(BatteryConstants.batteryCapacity)) * level / 100 + "mAH");
			if (!detailsJson.equalsIgnoreCase("")) {
				details = gson.fromJson(detailsJson, BatteryDetails.class);
				txt_current_battery
						.setText(level * (Integer
								.parseInt(details.getCapacity())) / 100 + "mAH");
			}

			// These rows take the looked-up values directly, with no fallback text.
			txt_health.setText(healthResult);
			txt_temperature.setText(temperature);
			txt_voltage.setText(voltage);
			txt_technology.setText(technology);
			txt_status.setText(statusResult);
			txt_plugged.setText(pluggedValue);
		}

		// Null when currentPage is neither 1 nor 2.
		return fragmentView;
	}

}
