/*
 * Initialises SharedPreferenceUtil once per process, before any activity reads a setting.
 */
package com.ixnevik;

import android.app.Application;

import com.ixnevik.storage.SharedPreferenceUtil;

public class WeatherApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		SharedPreferenceUtil.init(this);
	}
}
