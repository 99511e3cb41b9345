/*
 * Mode tab screen: it sets the heading and the advanced row's font, opens the advanced customized
 * mode when the row is tapped, and marks the Mode tab in the shared tab bar.
 */
package com.norralix.battery.doctor;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import unnamed.FontLoader;

/**
 * Mode tab: its row opens the advanced customized mode.
 */
public class Ocz_Mode_Setting_List extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bt_mode);

		Typeface typeface = FontLoader.getTypeface(this);
		TextView txtHeading = (TextView) findViewById(R.id.txtinfoname);
		txtHeading.setTypeface(typeface);
		txtHeading.setText(getString(R.string.Mode));
		TextView advanceModeName = (TextView) findViewById(R.id.txtadvance_mode);
		advanceModeName.setTypeface(typeface);

		findViewById(R.id.lladvance_mode).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Unlike a tab switch, this does not finish the Mode screen, so leaving the
				// advanced mode comes back here.
				startActivityForResult(new Intent(Ocz_Mode_Setting_List.this,
						Ocz_Advance_Customized_Mode.class), 0);
			}
		});

		MainActivity.setupTabs(this, R.id.llMode);
	}
}
