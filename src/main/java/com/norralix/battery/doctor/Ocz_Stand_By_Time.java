package com.norralix.battery.doctor;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import unnamed.BatteryConstants;
import unnamed.FontLoader;

/**
 * Screen for picking the standby time. The picked index goes back to the caller in the flags of
 * the intent it was started with, as Ocz_Advance_Customized_Mode reads it.
 */
public class Ocz_Stand_By_Time extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.btry_stand_by_time);

		TextView txtHeading = (TextView) findViewById(R.id.txtinfoname);
		txtHeading.setTypeface(FontLoader.getTypeface(this));
		txtHeading.setText(getString(R.string.Stand_By_Time));

		ListView list = (ListView) findViewById(R.id.lststandbytime);
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,
				BatteryConstants.standbyTimeLabels));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = getIntent();
				intent.setFlags(position);
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}
}
