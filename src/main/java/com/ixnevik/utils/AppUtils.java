package com.ixnevik.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ixnevik.R;

public class AppUtils {

	/**
	 * The weather provider and its place search, served here by the stand-in server of stubs/.
	 */
	public static String weather_url = "http://localhost:8642/premium/v1/weather.ashx";
	public static String search_url = "http://localhost:8642/premium/v1/search.ashx";

	/**
	 * Provider symbol names ("wsymbol_0001_sunny") by the words they contain, checked in this
	 * order; a name matching none is drawn as low cloud.
	 */
	private static final String[][] CONDITIONS = { { "thunder" }, { "snow", "sleet", "ice" }, { "rain", "drizzle" },
			{ "mist", "fog", "haz" }, { "night" }, { "sunny_intervals" }, { "sunny" } };
	private static final int[] GLYPHS = { R.string.wsymbol_0024_thunderstorms, R.string.wsymbol_0011_light_snow_showers,
			R.string.wsymbol_0018_cloudy_with_heavy_rain, R.string.wsymbol_0007_fog, R.string.wsymbol_0008_clear_sky_night,
			R.string.wsymbol_0002_sunny_intervals, R.string.wsymbol_0001_sunny, R.string.wsymbol_0004_black_low_cloud };
	private static final int[] BACKGROUNDS = { R.drawable.bg_thunder, R.drawable.bg_snow, R.drawable.bg_rain,
			R.drawable.bg_mist, R.drawable.bg_night, R.drawable.bg_partly_cloudy, R.drawable.bg_sunny, R.drawable.bg_cloudy };

	public static boolean isOnline(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static boolean isConnectingToInternet(Context context) {
		return isOnline(context);
	}

	/**
	 * The string id of the condition's glyph in the icon font.
	 */
	public static int getImgWeather(String symbolName) {
		return GLYPHS[condition(symbolName)];
	}

	/**
	 * The drawable id of the condition's background.
	 */
	public static int getBackground(String symbolName) {
		return BACKGROUNDS[condition(symbolName)];
	}

	private static int condition(String symbolName) {
		for (int i = 0; i < CONDITIONS.length; i++) {
			for (String word : CONDITIONS[i]) {
				if (symbolName.contains(word)) {
					return i;
				}
			}
		}
		return CONDITIONS.length;
	}
}
