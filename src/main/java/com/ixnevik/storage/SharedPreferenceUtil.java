package com.ixnevik.storage;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings and flags, set up once by WeatherApplication so that activities, receivers
 * and the widget all read the same values. putValue only stages a value; save() writes it.
 */
public class SharedPreferenceUtil {

	private static SharedPreferences preferences;
	private static SharedPreferences.Editor editor;

	public static void init(Context context) {
		preferences = context.getSharedPreferences("weather_prefs", Context.MODE_PRIVATE);
		editor = preferences.edit();
	}

	public static String getString(String key, String defValue) {
		return preferences.getString(key, defValue);
	}

	public static void putValue(String key, String value) {
		editor.putString(key, value);
	}

	public static void save() {
		editor.commit();
	}
}
