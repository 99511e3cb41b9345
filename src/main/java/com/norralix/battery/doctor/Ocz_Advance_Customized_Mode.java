/*
 * Lets the user edit a saved custom power mode and, once confirmed, apply it to the device.
 * onCreate loads the mode from the JSON string stored under "adMode_data" in the default
 * SharedPreferences, or starts a fresh AdModeConfig when none is stored. It mirrors each switch
 * into a boolean field and an on/off button image, and wires the listeners; every switch listener
 * flips the field and the config together. The brightness and standby rows start child activities,
 * and their picks come back through onActivityResult into the same config. The OK listener pushes
 * each setting to the system, stores the config as JSON again and finishes; cancel and the
 * settings icon finish without storing anything.
 */
package com.norralix.battery.doctor;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.provider.Settings.SettingNotFoundException;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

import unnamed.AdModeConfig;
import unnamed.BatteryConstants;
import unnamed.FontLoader;

public class Ocz_Advance_Customized_Mode extends Activity {
	private AudioManager				audioManager;
	private BluetoothAdapter			bluetoothAdapter;
	/**
	 * Each of these flags mirrors the matching flag in modeSettings. The toggle listeners set the
	 * two together, and the flag picks the on_btn or off_btn background.
	 */
	private boolean						bluetoothEnabled;
	private TextView					bluetoothLabel, wifiLabel, brightnessLabel, standbyTimeLabel, muteLabel, syncLabel,
			vibrateLabel, infoNameLabel, titleText, subtitleText, summaryText, brightnessValue, standbyValue,
			mobileDataLabel, flightModeLabel;
	private ImageButton					bluetoothButton, wifiButton, muteButton, syncButton, vibrateButton,
			flightModeButton, mobileDataButton;
	private ImageView					brightnessArrow, standbyTimeArrow, settingIcon;
	private Button						okButton, cancelButton;
	private Intent						originalIntent;
	private LinearLayout				standbyTimeLayout, brightnessLayout, mobileDataLayout, flightModeLayout;
	private boolean						muteEnabled, mobileDataEnabled, flightModeEnabled;
	private boolean						syncEnabled, vibrateEnabled;
	private WifiManager					wifiManager;
	private boolean						wifiEnabled;
	/**
	 * standbyTimeoutMillis is computed from standbyIndex only when OK is pressed. savedBrightness
	 * and savedTimeout hold system values that are read during that apply step.
	 */
	private int							standbyTimeoutMillis, savedBrightness, savedTimeout;
	private Window						window;
	private WindowManager.LayoutParams	windowParams;
	private SharedPreferences			prefs;
	/**
	 * This is the config being edited. It is replaced by the parsed JSON when a saved mode exists,
	 * and written back under adMode_data when OK is pressed.
	 */
	private AdModeConfig				modeSettings;
	private String						savedModeData;
	private SharedPreferences.Editor	prefsEditor;
	/**
	 * defaultBrightness is the percentage shown and stored when no mode is saved yet. standbyIndex
	 * indexes BatteryConstants.standbyTimeLabels and standbyTimeValues. deviceSizeFlag decides
	 * whether the mobile data and flight mode steps run when the mode is applied.
	 */
	private int							defaultBrightness = 25, standbyIndex = 0, deviceSizeFlag;
	private ConnectivityManager			connectivityManager;
	private Typeface					typeface;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.btry_advance_setting_mode);

		// create the font

		typeface = FontLoader.getTypeface(this);
		// The same intent is handed back through setResult on both OK and cancel.
		originalIntent = getIntent();
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		prefsEditor = prefs.edit();
		// The default of 0 is below SCREENLAYOUT_SIZE_LARGE, so the mobile data step on apply runs
		// unless a larger size was stored under devicesize_flag.
		deviceSizeFlag = prefs.getInt("devicesize_flag", 0);
		connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		// An empty string means no mode has been saved; the code below checks for it before
		// parsing.
		savedModeData = prefs.getString("adMode_data", "");
		Gson gson = new Gson();
		// This fresh config is used as is when nothing is saved; otherwise the parsed one
		// overwrites it.
		modeSettings = new AdModeConfig();
		settingIcon = (ImageView) findViewById(R.id.imgsettingicon);

		infoNameLabel = (TextView) findViewById(R.id.txtinfoname);
		infoNameLabel.setTypeface(typeface);
		infoNameLabel.setText(getResources().getString(R.string.Advanced_Customized_Mode));
		// custom mode ok, cancel button
		settingIcon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The settings icon closes the screen without setting a result or saving the
				// edits.
				finish();

			}
		});
		okButton = (Button) findViewById(R.id.btnadvancemodeok);
		okButton.setTypeface(typeface);
		cancelButton = (Button) findViewById(R.id.btnadvancemodecancel);
		cancelButton.setTypeface(typeface);
		// option rows
		standbyTimeLayout = (LinearLayout) findViewById(R.id.llstandbytime);
		brightnessLayout = (LinearLayout) findViewById(R.id.llbrighnesssetting);
		mobileDataLayout = (LinearLayout) findViewById(R.id.llMobile_data);
		flightModeLayout = (LinearLayout) findViewById(R.id.llFlight_Mode);
		brightnessValue = (TextView) findViewById(R.id.txtbrighness);
		brightnessValue.setTypeface(typeface);
		standbyValue = (TextView) findViewById(R.id.txtstandby);
		standbyValue.setTypeface(typeface);
		muteButton = (ImageButton) findViewById(R.id.imgbtnadvance_mute);
		syncButton = (ImageButton) findViewById(R.id.imgbtnadvance_sync);
		vibrateButton = (ImageButton) findViewById(R.id.imgbtnadvance_vibrate);
		wifiButton = (ImageButton) findViewById(R.id.imgbtnadvance_wifi);
		bluetoothButton = (ImageButton) findViewById(R.id.imgbtnadvance_bluetooth);
		mobileDataButton = (ImageButton) findViewById(R.id.imgbtnadvance_Mobile_data);
		flightModeButton = (ImageButton) findViewById(R.id.imgbtnadvance_Flight_Mode);
		mobileDataLabel = (TextView) findViewById(R.id.lblMobile_data);
		mobileDataLabel.setTypeface(typeface);
		flightModeLabel = (TextView) findViewById(R.id.lblFlight_Mode);
		flightModeLabel.setTypeface(typeface);
		wifiLabel = (TextView) findViewById(R.id.lblwifi);
		wifiLabel.setTypeface(typeface);
		bluetoothLabel = (TextView) findViewById(R.id.lblBluetooth);
		bluetoothLabel.setTypeface(typeface);
		brightnessLabel = (TextView) findViewById(R.id.lblbrighness);
		brightnessLabel.setTypeface(typeface);
		brightnessValue = (TextView) findViewById(R.id.txtbrighness);
		brightnessValue.setTypeface(typeface);
		brightnessArrow = (ImageView) findViewById(R.id.imgbrighnessarrow);
		standbyTimeLabel = (TextView) findViewById(R.id.lblStandbytime);
		standbyTimeLabel.setTypeface(typeface);
		standbyValue = (TextView) findViewById(R.id.txtstandby);
		standbyValue.setTypeface(typeface);
		standbyTimeArrow = (ImageView) findViewById(R.id.imgStandbytimearrow);
		muteLabel = (TextView) findViewById(R.id.lblmute);
		muteLabel.setTypeface(typeface);
		vibrateLabel = (TextView) findViewById(R.id.lblvibrate);
		vibrateLabel.setTypeface(typeface);
		syncLabel = (TextView) findViewById(R.id.lblsynch);
		syncLabel.setTypeface(typeface);
		// hide some options depending on the display size
		if (BatteryConstants.screenSizeCategory == Configuration.SCREENLAYOUT_SIZE_LARGE) {
			// Row visibility follows BatteryConstants.screenSizeCategory, not deviceSizeFlag. On
			// large screens the mobile data row is hidden, and from API 17 the flight mode row is
			// hidden as well, matching the apply step, which writes flight mode only below API 17.
			mobileDataLayout.setVisibility(View.GONE);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
				flightModeLayout.setVisibility(View.GONE);
			}
		} else if (BatteryConstants.screenSizeCategory > Configuration.SCREENLAYOUT_SIZE_LARGE) {
			// bigger displays also get bigger text
			mobileDataLayout.setVisibility(View.GONE);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
				flightModeLayout.setVisibility(View.GONE);
			}
			if (titleText != null) {
				titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.textextralargesize));
			}
			if (subtitleText != null) {
				subtitleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.textextralargesize));
			}
			if (summaryText != null) {
				summaryText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.textextralargesize));
			}
			// The sizes come from dimension resources that are already in pixels, so
			// COMPLEX_UNIT_PX applies them without scaling them a second time.
			wifiLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.textlargesize));
			bluetoothLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.textlargesize));
			brightnessLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.textlargesize));
			brightnessValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.textlargesize));
			mobileDataLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.textlargesize));
			flightModeLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.textlargesize));
			standbyTimeLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.textlargesize));
			standbyValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.textlargesize));
			muteLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.textlargesize));
			vibrateLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.textlargesize));
			syncLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.textlargesize));
		} else {
			// Below large size, the arrows of the brightness and standby rows are forced to 30 by
			// 30 pixels.
			brightnessArrow.setLayoutParams(new LinearLayout.LayoutParams(30, 30));
			standbyTimeArrow.setLayoutParams(new LinearLayout.LayoutParams(30, 30));
		}
		// A stored mode overrides the defaults. Every switch mirror, the brightness percent and
		// the standby index are taken from it.
		if (!savedModeData.equalsIgnoreCase("")) {
			modeSettings = gson.fromJson(savedModeData, AdModeConfig.class);
			wifiEnabled = modeSettings.isWifiEnabled();
			bluetoothEnabled = modeSettings.isBluetoothEnabled();
			muteEnabled = modeSettings.isMuteEnabled();
			syncEnabled = modeSettings.isSyncEnabled();
			vibrateEnabled = modeSettings.isVibrateEnabled();
			mobileDataEnabled = modeSettings.isMobileDataEnabled();
			flightModeEnabled = modeSettings.isFlightModeEnabled();
			defaultBrightness = modeSettings.getBrightness();
			standbyIndex = modeSettings.getStandbyIndex();
			Log.e("standbyindex", "" + standbyIndex);
			Log.e("brighness", "" + defaultBrightness);
		} else {
			// Without a stored mode the config still gets the 25 percent default, so OK applies
			// that brightness even if the user never opens the picker.
			modeSettings.setBrightness(defaultBrightness);

		}
		brightnessValue.setText(defaultBrightness + " %");
		// standbyIndex must be a valid index into standbyTimeLabels; it is 0 when no mode is
		// stored.
		standbyValue.setText(BatteryConstants.standbyTimeLabels[standbyIndex]);
		window = getWindow();
		windowParams = getWindow().getAttributes();
		// The WifiManager is taken from the application context, so it is not tied to this
		// activity's context.
		wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		// This is null on devices without Bluetooth, and the apply step checks for that before
		// using it.
		bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

		if (muteEnabled) {
			muteButton.setBackgroundResource(R.drawable.on_btn);
		} else {
			muteButton.setBackgroundResource(R.drawable.off_btn);
		}
		if (wifiEnabled) {
			wifiButton.setBackgroundResource(R.drawable.on_btn);
		} else {
			wifiButton.setBackgroundResource(R.drawable.off_btn);
		}
		if (bluetoothEnabled) {
			bluetoothButton.setBackgroundResource(R.drawable.on_btn);
		} else {
			bluetoothButton.setBackgroundResource(R.drawable.off_btn);
		}
		if (syncEnabled) {
			syncButton.setBackgroundResource(R.drawable.on_btn);
		} else {
			syncButton.setBackgroundResource(R.drawable.off_btn);
		}
		if (vibrateEnabled) {
			vibrateButton.setBackgroundResource(R.drawable.on_btn);
		} else {
			vibrateButton.setBackgroundResource(R.drawable.off_btn);
		}
		if (mobileDataEnabled) {
			mobileDataButton.setBackgroundResource(R.drawable.on_btn);
		} else {
			mobileDataButton.setBackgroundResource(R.drawable.off_btn);
		}
		if (flightModeEnabled) {
			flightModeButton.setBackgroundResource(R.drawable.on_btn);
		} else {
			flightModeButton.setBackgroundResource(R.drawable.off_btn);
		}
		// flight mode on and off
		flightModeButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each toggle listener flips the field, the config and the button image together,
				// so all three stay in step. The switch listeners below follow the same pattern.
				if (flightModeEnabled) {
					flightModeButton.setBackgroundResource(R.drawable.off_btn);
					modeSettings.setFlightModeEnabled(false);

					flightModeEnabled = false;
				} else {
					flightModeEnabled = true;
					modeSettings.setFlightModeEnabled(true);

					flightModeButton.setBackgroundResource(R.drawable.on_btn);
				}

			}
		});
		// mobile data enable and disable
		mobileDataButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mobileDataEnabled) {
					mobileDataButton.setBackgroundResource(R.drawable.off_btn);
					modeSettings.setMobileDataEnabled(false);
					mobileDataEnabled = false;
				} else {
					mobileDataEnabled = true;
					modeSettings.setMobileDataEnabled(true);

					mobileDataButton.setBackgroundResource(R.drawable.on_btn);
				}

			}
		});

		// bluetooth enable and disable
		bluetoothButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (bluetoothEnabled) {
					bluetoothButton.setBackgroundResource(R.drawable.off_btn);
					modeSettings.setBluetoothEnabled(false);
					bluetoothEnabled = false;
				} else {
					bluetoothEnabled = true;
					modeSettings.setBluetoothEnabled(true);
					bluetoothButton.setBackgroundResource(R.drawable.on_btn);
				}

			}
		});
		// wifi on and off operation
		wifiButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (wifiEnabled) {
					wifiButton.setBackgroundResource(R.drawable.off_btn);
					modeSettings.setWifiEnabled(false);
					wifiEnabled = false;
				} else {
					wifiEnabled = true;
					modeSettings.setWifiEnabled(true);
					wifiButton.setBackgroundResource(R.drawable.on_btn);
				}

			}
		});
		// vibrate on and off operation
		vibrateButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (vibrateEnabled) {
					vibrateButton.setBackgroundResource(R.drawable.off_btn);
					modeSettings.setVibrateEnabled(false);
					vibrateEnabled = false;
				} else {
					vibrateEnabled = true;
					modeSettings.setVibrateEnabled(true);
					vibrateButton.setBackgroundResource(R.drawable.on_btn);
				}

			}
		});
		// sync on and off operation
		syncButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (syncEnabled) {
					syncButton.setBackgroundResource(R.drawable.off_btn);
					modeSettings.setSyncEnabled(false);
					syncEnabled = false;
				} else {
					syncEnabled = true;
					modeSettings.setSyncEnabled(true);
					syncButton.setBackgroundResource(R.drawable.on_btn);
				}

			}
		});

		// mute on and off operation
		muteButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (muteEnabled) {
					muteButton.setBackgroundResource(R.drawable.off_btn);
					modeSettings.setMuteEnabled(false);
					muteEnabled = false;
				} else {
					muteEnabled = true;
					modeSettings.setMuteEnabled(true);
					muteButton.setBackgroundResource(R.drawable.on_btn);
				}

			}
		});
		// brightness operation
		brightnessLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both child activities use request code 0. onActivityResult tells them apart by
				// which string extra comes back.
				Intent intent = new Intent(Ocz_Advance_Customized_Mode.this, Ocz_Brightness_Progress.class);
				intent.putExtra("Brightness", "Brightness");
				startActivityForResult(intent, 0);
			}
		});
		// standby time operation
		standbyTimeLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Ocz_Advance_Customized_Mode.this, Ocz_Stand_By_Time.class);
				intent.putExtra("Stand_by_time", "Stand_by_time");
				startActivityForResult(intent, 0);
			}
		});
		// ok button for allow to all operation done
		okButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// mobile data is only switched on screens smaller than large
				if (modeSettings.isMobileDataEnabled()) {
					// Mobile data is changed only when deviceSizeFlag is below large, and only
					// when its current state differs from the mode. Any exception from the helper
					// is logged, and the rest of the apply step continues.
					if (deviceSizeFlag < Configuration.SCREENLAYOUT_SIZE_LARGE) {
						try {
							if(!BatteryConstants.isMobileDataEnabled(Ocz_Advance_Customized_Mode.this)){
							BatteryConstants.setMobileDataEnabled(true,Ocz_Advance_Customized_Mode.this);
						}} catch (Exception e) {
							Log.e("mobiledata", e.toString());
						}
					}
				} else {
					if (deviceSizeFlag < Configuration.SCREENLAYOUT_SIZE_LARGE) {
						try {
							if (BatteryConstants.isMobileDataEnabled(Ocz_Advance_Customized_Mode.this)) {
								BatteryConstants.setMobileDataEnabled(false,Ocz_Advance_Customized_Mode.this);
							}
						} catch (Exception e) {
							Log.e("mobiledata", e.toString());
						}
					}
				}
				// flight mode can only be switched below API 17

				if (modeSettings.isFlightModeEnabled()) {
					// Flight mode is written only below API 17, where AIRPLANE_MODE_ON can still
					// be written through Settings.System. The ACTION_AIRPLANE_MODE_CHANGED
					// broadcast carries the new state. Both size branches do the same work.
					if (deviceSizeFlag < Configuration.SCREENLAYOUT_SIZE_LARGE) {
						if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
							boolean isEnabled = false;
							try {
								isEnabled = Settings.System.getInt(getContentResolver(),
										Settings.Global.AIRPLANE_MODE_ON, 0) == 1;
								if (!isEnabled) {
									if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
										Settings.System.putInt(getContentResolver(),
												Settings.Global.AIRPLANE_MODE_ON, !isEnabled ? 1 : 0);
										Intent intent = new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED);
										intent.putExtra("state", !isEnabled);
										sendBroadcast(intent);
									}
								}
							} catch (Exception e) {
								Log.e("flightmode_enable", e.toString());
							}
						}
					} else {
						if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
							boolean isEnabled = false;
							try {
								isEnabled = Settings.System.getInt(getContentResolver(),
										Settings.Global.AIRPLANE_MODE_ON, 0) == 1;
								if (!isEnabled) {
									if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
										Settings.System.putInt(getContentResolver(),
												Settings.Global.AIRPLANE_MODE_ON, !isEnabled ? 1 : 0);
										Intent intent = new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED);
										intent.putExtra("state", !isEnabled);
										sendBroadcast(intent);
									}
								}
							} catch (Exception e) {
								Log.e("flightmode_enable", e.toString());
							}
						}
					}
				} else {
					// flight mode is off in the custom mode: turn it off if it is on
					if (deviceSizeFlag < Configuration.SCREENLAYOUT_SIZE_LARGE) {
						if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
							boolean isEnabled = false;
							try {
								isEnabled = Settings.System.getInt(getContentResolver(),
										Settings.Global.AIRPLANE_MODE_ON, 0) == 1;
								if (isEnabled) {
									if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
										Settings.System.putInt(getContentResolver(),
												Settings.Global.AIRPLANE_MODE_ON, !isEnabled ? 1 : 0);
										Intent intent = new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED);
										intent.putExtra("state", !isEnabled);
										sendBroadcast(intent);
									}
								}
							} catch (Exception e) {
								Log.e("flightmode_enable", e.toString());
							}
						}
					} else {
						if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
							boolean isEnabled = false;
							try {
								isEnabled = Settings.System.getInt(getContentResolver(),
										Settings.Global.AIRPLANE_MODE_ON, 0) == 1;
								if (isEnabled) {
									if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
										Settings.System.putInt(getContentResolver(),
												Settings.Global.AIRPLANE_MODE_ON, !isEnabled ? 1 : 0);
										Intent intent = new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED);
										intent.putExtra("state", !isEnabled);
										sendBroadcast(intent);
									}
								}
							} catch (Exception e) {
								Log.e("flightmode_enable", e.toString());
							}
						}
					}
				}

				if (modeSettings.isWifiEnabled()) {
					// Wi-Fi is set to the mode's value every time, whether or not it already
					// matches.
					wifiManager.setWifiEnabled(true);
				} else {
					wifiManager.setWifiEnabled(false);
				}
				try {
					// With no Bluetooth adapter a toast is shown and the rest of the apply step
					// still runs. Exceptions from enable or disable are swallowed.
					if (bluetoothAdapter == null) {
						Toast.makeText(Ocz_Advance_Customized_Mode.this,
								getResources().getString(R.string.Device_does_not_support_Bluetooth), Toast.LENGTH_SHORT).show();

					} else {
						if (modeSettings.isBluetoothEnabled()) {
							bluetoothAdapter.enable();
						} else {
							bluetoothAdapter.disable();
						}
					}
				} catch (Exception e) {
				}
				try {
					// Mute and vibrate are applied in this order, so when both are on the ringer
					// ends in vibrate mode. When both are off, the ringer mode is left as it is.
					if (modeSettings.isMuteEnabled()) {
						audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
					}

				} catch (Exception e) {
				}
				try {
					if (modeSettings.isVibrateEnabled()) {
						audioManager.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
					}

				} catch (Exception e) {
				}
				try {
					// The current value is read first, so a missing setting jumps to the catch and
					// skips both the window update and the system update.
					savedBrightness = Settings.System.getInt(getContentResolver(),
							Settings.System.SCREEN_BRIGHTNESS);
					int brightnesspercent = modeSettings.getBrightness();
					// The window takes a fraction from 0 to 1 and the system setting takes a value
					// from 0 to 255. For a stored 25 percent, the window gets 0.25 and the system
					// gets 25 * 255 / 100 = 63 after integer division.
					windowParams.screenBrightness = brightnesspercent / 100.0f;
					window.setAttributes(windowParams);
					brightnesspercent = (brightnesspercent * 255) / 100;
					Log.e("SysBackLightValue", brightnesspercent + "");
					FontLoader.putSystemSetting(
							Ocz_Advance_Customized_Mode.this,
							Settings.System.SCREEN_BRIGHTNESS, brightnesspercent);

				} catch (SettingNotFoundException e) {
					savedBrightness = 0;
					Toast.makeText(Ocz_Advance_Customized_Mode.this,
							getResources().getString(R.string.Setting_Not_Found), Toast.LENGTH_SHORT).show();
				}

				try {
					// This reads the field rather than the config; the sync toggle keeps the two
					// equal. Errors from the sync call are ignored.
					if (syncEnabled) {
						enableMasterSync();
					} else {
						disableMasterSync();
					}
				} catch (Exception e) {
				}

				// the first five standby values are seconds, the rest minutes
				if (standbyIndex < 5) {
					standbyTimeoutMillis = BatteryConstants.standbyTimeValues[standbyIndex] * 1000;
				} else {
					standbyTimeoutMillis = ((BatteryConstants.standbyTimeValues[standbyIndex]) * 1000) * 60;
				}
				try {
					// The timeout is read both before and after the write, so the logs show
					// whether the new value took effect.
					savedTimeout = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT);
					Log.e("newTimeoutTime", standbyTimeoutMillis + "");
					Log.e("screenTimeoutMillis", savedTimeout + "");
					FontLoader.putSystemSetting(Ocz_Advance_Customized_Mode.this,
							Settings.System.SCREEN_OFF_TIMEOUT, standbyTimeoutMillis);
					savedTimeout = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT);
					Log.e("screenTimeoutMillis", savedTimeout + "");
				} catch (SettingNotFoundException e) {

				}
				// The applied flag is set on the config before it is serialized, so the stored
				// JSON records the mode as applied.
				modeSettings.setModeApplied(true);
				BatteryConstants.modeChangePending = false;

				String input = new Gson().toJson(modeSettings);
				prefsEditor.putString("adMode_data", input);
				// commit writes synchronously, so the JSON is stored before the result is set and
				// the screen closes.
				prefsEditor.commit();
				setResult(Activity.RESULT_OK, originalIntent);
				finish();
			}
		});
		// cancel button to exit the activity
		cancelButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancel clears the intent's flags and also reports RESULT_OK. Edits to
				// modeSettings are dropped, because nothing is stored on this path.
				originalIntent.setFlags(0);
				setResult(Activity.RESULT_OK, originalIntent);
				finish();
			}
		});
	}

	/**
	 * Receives picks from the brightness and standby child activities. Each child sends its choice
	 * in the result intent's flags and marks itself with its string extra. A standby pick is an
	 * index into standbyTimeLabels, while a brightness pick is the percentage itself; for example,
	 * flags 40 shows "40 %" and stores 40. Results other than RESULT_OK leave everything
	 * unchanged.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			String standbyTime = data.getStringExtra("Stand_by_time");
			if (standbyTime != null) {
				int flag = data.getFlags();
				Log.e("Mode", standbyTime + "");
				standbyValue.setText(BatteryConstants.standbyTimeLabels[flag]);
				standbyIndex = flag;
				Log.e("flagdata", flag + "");
				modeSettings.setStandbyIndex(flag);
			}
			String brightness = data.getStringExtra("Brightness");

			if (brightness != null) {
				int flag = data.getFlags();
				Log.e("Mode", brightness + "");
				brightnessValue.setText(flag + " %");
				Log.e("flagdata", flag + "");
				modeSettings.setBrightness(flag);
			}
		}
	}

	/**
	 * Turns off the system-wide automatic sync through ContentResolver.setMasterSyncAutomatically.
	 */
	private void disableMasterSync() {
		ContentResolver.setMasterSyncAutomatically(false);
	}

	/**
	 * Turns on the system-wide automatic sync through ContentResolver.setMasterSyncAutomatically.
	 */
	private void enableMasterSync() {
		ContentResolver.setMasterSyncAutomatically(true);
	}

	@Override
	protected void onDestroy() {
		// Asks the runtime to collect garbage; the call is only a hint, and the runtime may ignore
		// it.
		System.gc();
		Runtime.getRuntime().gc();
		super.onDestroy();
		try {
			// Releases the views starting from the root layout. Any exception is ignored, since
			// the activity is already being destroyed.
			releaseViewTree(findViewById(R.id.llbat_advaance_setting));
		} catch (Exception e) {
		}

	}

	/**
	 * Walks the tree depth first. It clears each background drawable's callback so the drawable no
	 * longer refers back to its view, recurses into the children, and then removes them from the
	 * group. The children are removed only after the loop, because removing them earlier would
	 * shift the getChildAt indexes.
	 */
	private void releaseViewTree(View view) {
		Drawable d = view.getBackground();
		if (d != null) {
			d.setCallback(null);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				releaseViewTree(((ViewGroup) view).getChildAt(i));
			((ViewGroup) view).removeAllViews();
		}
	}
}
