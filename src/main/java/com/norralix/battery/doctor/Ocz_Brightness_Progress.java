/*
 * Lets the user pick a screen brightness percent on a seek bar whose positions run 0 to 255. The
 * starting percent comes from "brightness" in preferences when BatteryConstants.brightnessSaved is
 * set, otherwise from the AdModeConfig JSON stored under "adMode_data", and otherwise stays at 25.
 * Each lifted drag hands the percent back to the caller in the result intent's flags. Back stores
 * the last percent and sets brightnessSaved.
 */
package com.norralix.battery.doctor;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.gson.Gson;

import unnamed.AdModeConfig;
import unnamed.BatteryConstants;
import unnamed.FontLoader;

public class Ocz_Brightness_Progress extends Activity {

	private TextView percentText;
	private SeekBar seekBar;
	private Intent intent;
	private float brightnessValue;
	/**
	 * seekProgress is the bar position (0 to 255) and brightnessPercent the percent; the defaults
	 * agree because 25 * 255 / 100 is 63 with integer division.
	 */
	private int seekProgress = 63, brightnessPercent = 25;
	private int percent;
	private Typeface typeface;
	private SharedPreferences prefs;
	private SharedPreferences.Editor editor;
	private String adModeData;
	private AdModeConfig savedSettings;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.btry_brightness_progress);

		typeface = FontLoader.getTypeface(Ocz_Brightness_Progress.this);

		intent = getIntent();
		seekBar = (SeekBar) findViewById(R.id.brighnesscontroll);

		percentText = (TextView) findViewById(R.id.txtbrighnesscontroll);

		percentText.setTypeface(typeface);
		percentText.setText(brightnessPercent + " %");

		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		editor = prefs.edit();

		adModeData = prefs.getString("adMode_data", "");

		Gson gson = new Gson();
		if (!adModeData.equalsIgnoreCase("")) {
			savedSettings = gson.fromJson(adModeData, AdModeConfig.class);
			if (BatteryConstants.brightnessSaved) {
				brightnessPercent = prefs.getInt("brightness", 0);
				percentText.setText(brightnessPercent + " %");
				// Maps a percent to a bar position, e.g. 40 gives 40 * 255 / 100 = 102.
				seekProgress = (brightnessPercent * 255) / 100;
			} else {
				brightnessPercent = savedSettings.getBrightness();
				percentText.setText(brightnessPercent + " %");
				seekProgress = (brightnessPercent * 255) / 100;
			}
		}

		seekBar.setProgress(seekProgress);
		// Until the bar is touched, back saves the percent shown.
		percent = brightnessPercent;

		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar s) {
				// Positions of 10 or less snap to 10 when the finger lifts, which shows 10 * 100 /
				// 255 = 3 percent.
				if (seekProgress <= 10) {
					seekProgress = 10;
					s.setProgress(seekProgress);
				}
				brightnessValue = ((float) seekProgress) / 100;

				Log.e("brighnessvalue", brightnessValue + "");
				percent = (seekProgress * 100) / 255;
				percentText.setText(percent + " %");
				// The caller reads the chosen percent from the flags of the returned intent.
				intent.setFlags(percent);
				setResult(RESULT_OK, intent);
			}

			@Override
			public void onStartTrackingTouch(SeekBar arg0) {
				percent = (seekProgress * 100) / 255;
				percentText.setText(percent + " %");
			}

			@Override
			public void onProgressChanged(SeekBar arg0, int progress,
					boolean arg2) {
				seekProgress = progress;
				int shownProgress;
				// While dragging at 10 or below, the shown percent uses position + 10, e.g.
				// position 4 shows 14 * 100 / 255 = 5.
				if (seekProgress <= 10) {
					shownProgress = seekProgress + 10;
				} else {
					shownProgress = seekProgress;
				}
				percent = (shownProgress * 100) / 255;
				percentText.setText(percent + " %");
			}
		});

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		BatteryConstants.brightnessSaved = true;
		// commit writes synchronously, so the next onCreate can read this value.
		editor.putInt("brightness", percent);
		editor.commit();

	}

}
