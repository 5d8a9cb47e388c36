/*
 * Binds two radio groups to shared preferences and adds a button that opens HelpActivity. Each
 * group is checked from the stored value before its listener is attached, so the initial check
 * does not rewrite the preference. Every later change is staged with putValue and written at once
 * with save().
 */
package com.ixnevik;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;

import com.ixnevik.storage.SharedPreferenceUtil;

/**
 * The temperature unit ("tempType": "C" or "F") and the time format ("format": "12" or "24"),
 * and the way to the help pages.
 */
public class SettingActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);

		RadioGroup rgTemp = (RadioGroup) findViewById(R.id.rgTemp);
		// With nothing stored, the default "F" applies. Any value other than "C" (case ignored)
		// selects Fahrenheit.
		rgTemp.check(SharedPreferenceUtil.getString("tempType", "F").equalsIgnoreCase("C") ? R.id.rbCelsius : R.id.rbFahrenheit);
		rgTemp.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				SharedPreferenceUtil.putValue("tempType", checkedId == R.id.rbCelsius ? "C" : "F");
				SharedPreferenceUtil.save();
			}
		});

		RadioGroup rgFormat = (RadioGroup) findViewById(R.id.rgFormat);
		// With nothing stored, the default "24" selects the 24-hour button. Only "12" selects
		// 12-hour.
		rgFormat.check(SharedPreferenceUtil.getString("format", "24").equalsIgnoreCase("12") ? R.id.rb12 : R.id.rb24);
		rgFormat.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				SharedPreferenceUtil.putValue("format", checkedId == R.id.rb12 ? "12" : "24");
				SharedPreferenceUtil.save();
			}
		});

		findViewById(R.id.btnHelp).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(SettingActivity.this, HelpActivity.class));
			}
		});
	}
}
