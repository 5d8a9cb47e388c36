/*
 * Draws a home-screen weather widget from the first stored city's saved JSON response. Each
 * broadcast goes through onReceive: after the base class dispatches standard widget actions, it
 * opens the database, getDataFromLocalDB clears currentDataList and setData parses the first row
 * into one map, and then onUpdate redraws every instance of this provider. onUpdate fills the
 * views from that map through the private getters, which all read index 0, or shows a fallback
 * container when the list is empty. The condition icon is a font glyph painted into a bitmap by
 * buildUpdate, which needs mContext set by onUpdate first.
 */
package com.ixnevik.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.View;
import android.widget.RemoteViews;

import com.ixnevik.HomeScreen;
import com.ixnevik.R;
import com.ixnevik.db.MainDBAdapter;
import com.ixnevik.model.Weather_Model;
import com.ixnevik.storage.SharedPreferenceUtil;
import com.ixnevik.utils.AppUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppWidgetwithoutBackground extends AppWidgetProvider {

	private RemoteViews views;

	/**
	 * Overwritten from the parsed map before they are shown; the empty-list branch never shows
	 * them.
	 */
	private String m_temp = "700";
	private String txtUpTempText = "25";
	private String txtDownTempText = "30";
	private Context mContext;
	private String degree = "°";

	private MainDBAdapter m_MainDBAdapter;

	/**
	 * Holds at most one map here: getDataFromLocalDB clears it and setData appends only when its
	 * size equals the city number, which is 0.
	 */
	private ArrayList<HashMap<String, String>> currentDataList = new ArrayList<HashMap<String, String>>();

	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {

		// Stored for buildUpdate, which loads its font through this context.
		mContext = context;
		
				
		for (int i = 0; i < appWidgetIds.length; i++) {

			// Get the layout for the App Widget and attach an on-click listener

			Intent launchMaintIntent = new Intent(context,
					HomeScreen.class);
			// Every instance and every tapped view share one PendingIntent that opens HomeScreen;
			// FLAG_UPDATE_CURRENT keeps an existing one and swaps in this intent's extras.
			PendingIntent pending = PendingIntent.getActivity(
					context, 0, launchMaintIntent,
					PendingIntent.FLAG_UPDATE_CURRENT);

			views = new RemoteViews(context.getPackageName(),
					R.layout.widget_layout_withoutbackground);

			views.setViewVisibility(R.id.ll_MainContainer, View.VISIBLE);
			// The list is empty when no city is stored or when parsing failed. The fallback
			// container is shown instead.
			if (currentDataList.size() > 0) {

				views.setViewVisibility(R.id.ll_MainContainer, View.VISIBLE);
				views.setViewVisibility(R.id.LinearLayout01, View.VISIBLE);
				views.setViewVisibility(R.id.rl_maincontainer, View.GONE);

				// Each getter reads index 0 of the list, so this branch relies on the size check
				// above.
				m_temp = getCurrentTemp();

				txtUpTempText = getTempUp();
				txtDownTempText = getTempDown();

				views.setTextViewText(R.id.m_temp, m_temp + degree);
				views.setTextViewText(R.id.txtUpTempText, txtUpTempText
						+ degree);
				views.setTextViewText(R.id.txtDownTempText, txtDownTempText
						+ degree);

				views.setTextViewText(R.id.m_condition, getCondition());
				views.setTextViewText(R.id.m_cityname, getCityName());
				views.setTextViewText(R.id.txtVisibility, getVisibility()
						+ " KM");
				views.setTextViewText(R.id.txtHumidity, getHumidity() + " %");
				views.setTextViewText(R.id.txtWindSpeed, getWindSpeed());
				views.setTextViewText(R.id.txtUVindex, getUvIndex());

				// The icon name is the last path segment of the icon URL without ".png", e.g.
				// "a/b/icon_1.png" gives "icon_1"; AppUtils maps it to a glyph string and a
				// background.
				String imageName = currentDataList.get(0).get("imagename")
						.split("/")[currentDataList.get(0).get("imagename")
						.split("/").length - 1].replace(".png", "");

				// The glyph is painted with the bundled icon font into a bitmap, since a
				// RemoteViews text view offers no call to set a custom typeface.
				views.setImageViewBitmap(
						R.id.m_sunnytext,
						buildUpdate(mContext.getString(AppUtils
								.getImgWeather(imageName))));
				// setInt makes the host call setBackgroundResource on the layout view with the
				// chosen drawable id.
				views.setInt(R.id.layout, "setBackgroundResource",
						AppUtils.getBackground(imageName));

			} else {
				views.setViewVisibility(R.id.ll_MainContainer, View.GONE);
				views.setViewVisibility(R.id.LinearLayout01, View.GONE);
				views.setViewVisibility(R.id.rl_maincontainer, View.VISIBLE);
			}

			views.setOnClickPendingIntent(R.id.layout, pending);

			views.setOnClickPendingIntent(R.id.m_condition, pending);
			views.setOnClickPendingIntent(R.id.m_sunnytext, pending);
			views.setOnClickPendingIntent(R.id.m_temp, pending);

			views.setOnClickPendingIntent(R.id.m_cityname, pending);

			// Tell the AppWidgetManager to perform an update on the current app
			// widget
			appWidgetManager.updateAppWidget(appWidgetIds[i], views);
		}
	}

	private String getCityName() {
		// query holds "city,country", so "Paris,France" gives "Paris"; when both parts are empty
		// the text is ",", which splits to an empty array and yields "".
		return currentDataList.get(0).get("query").split(",").length > 0 ? currentDataList
				.get(0).get("query").split(",")[0] : "";
	}

	private String getCondition() {

		return currentDataList.get(0).get("value");
	}

	private String getUvIndex() {
		return currentDataList.get(0).get("uvIndex") + "";
	}

	/**
	 * Builds text like "7 mph from the NNW"; the direction is upper-cased.
	 */
	private String getWindSpeed() {
		return currentDataList.get(0).get("windspeedMiles")
				+ " mph from the "
				+ currentDataList.get(0).get("winddir16Point").toUpperCase();
	}

	private String getHumidity() {
		return currentDataList.get(0).get("humidity");
	}

	private String getVisibility() {

		return currentDataList.get(0).get("visibility");
	}

	/**
	 * The "tempType" preference picks the unit: "C" in any case selects Celsius, any other value
	 * or no value Fahrenheit; getTempUp and getTempDown choose the same way.
	 */
	private String getCurrentTemp() {
		if (SharedPreferenceUtil.getString("tempType", "F").equalsIgnoreCase(
				"C")) {
			return currentDataList.get(0).get("temp_C");
		} else {
			return currentDataList.get(0).get("temp_F");
		}

	}

	private String getTempUp() {
		if (SharedPreferenceUtil.getString("tempType", "F").equalsIgnoreCase(
				"C")) {
			return currentDataList.get(0).get("maxtempC");
		} else {
			return currentDataList.get(0).get("maxtempF");
		}

	}

	private String getTempDown() {
		if (SharedPreferenceUtil.getString("tempType", "F").equalsIgnoreCase(
				"C")) {
			return currentDataList.get(0).get("mintempC");
		} else {
			return currentDataList.get(0).get("mintempF");
		}

	}

	/**
	 * Only the first stored row is parsed, as city number 0; with no rows the list stays empty and
	 * onUpdate shows the fallback container.
	 */
	private void getDataFromLocalDB() {
		currentDataList.clear();

		if (m_MainDBAdapter.getAllData().size() > 0) {
			setData(m_MainDBAdapter.getAllData().get(0)
					.getWeatherDescription(), 0, m_MainDBAdapter.getAllData()
					.get(0).getIsCurrentLocation());
		}

	}

	/**
	 * Parses one stored response into a flat map of current conditions, place, today's astronomy
	 * and temperature range, and a dew point, and appends it to currentDataList only if a matching
	 * hourly entry is found. Any JSON or number error is caught and leaves the list unchanged.
	 */
	public void setData(String result, int cityNumber, String isCurrent) {
		try {

			/*
			 * Parsing data to JSONObject
			 */
			JSONObject data_object;
			JSONObject nearest_area_object;
			JSONArray nearest_area_array;

			JSONObject jObject;

			JSONObject jObject1;

			JSONObject jObject2 = new JSONObject(result);
			data_object = jObject2.getJSONObject("data");

			JSONArray currentData = data_object
					.getJSONArray("current_condition");

			nearest_area_array = data_object.getJSONArray("nearest_area");

			nearest_area_object = nearest_area_array.getJSONObject(0);

			JSONArray areaName = nearest_area_object
					.getJSONArray("areaName");
			JSONObject areaNameObj = areaName.getJSONObject(0);
			String cityName = areaNameObj.getString("value");

			JSONArray country = nearest_area_object.getJSONArray("country");
			JSONObject countryObj = country.getJSONObject(0);
			String countryName = countryObj.getString("value");

			boolean isArrayAdded = false;
			// Device time in its default time zone, as HHmm digits, is compared with the hourly
			// "time" values below, e.g. 14:30 becomes 1430.
			String currentTime = new SimpleDateFormat("HH:mm")
					.format(new Date());

			HashMap<String, String> map = new HashMap<String, String>();
			if (currentData.length() > 0) {
				jObject = currentData.getJSONObject(0);

				map.put("observation_time",
						jObject.getString("observation_time"));
				map.put("isCurrent", isCurrent);
				map.put("cloudcover", jObject.getString("cloudcover"));
				map.put("FeelsLikeC", jObject.getString("FeelsLikeC"));
				map.put("FeelsLikeF", jObject.getString("FeelsLikeF"));
				map.put("humidity", jObject.getString("humidity"));
				map.put("precipMM", jObject.getString("precipMM"));
				map.put("pressure", jObject.getString("pressure"));
				map.put("temp_C", jObject.getString("temp_C"));
				map.put("temp_F", jObject.getString("temp_F"));
				map.put("visibility", jObject.getString("visibility"));
				map.put("weatherCode", jObject.getString("weatherCode"));
				map.put("winddir16Point",
						jObject.getString("winddir16Point"));
				map.put("winddirDegree", jObject.getString("winddirDegree"));
				map.put("windspeedKmph", jObject.getString("windspeedKmph"));
				map.put("windspeedMiles",
						jObject.getString("windspeedMiles"));
				map.put("currentTime", currentTime);
				map.put("cityNumber", cityNumber + "");

				JSONArray weatherDescObject = jObject
						.getJSONArray("weatherDesc");
				if (weatherDescObject.length() > 0) {
					jObject1 = weatherDescObject.getJSONObject(0);
					map.put("value", jObject1.getString("value"));
				}

				JSONArray weatherIconObject = jObject
						.getJSONArray("weatherIconUrl");
				if (weatherDescObject.length() > 0) {
					jObject1 = weatherIconObject.getJSONObject(0);
					map.put("imagename", jObject1.getString("value"));
				}
			}

			// Stored even without current conditions; getCityName splits it back at the comma.
			map.put("query", cityName + "," + countryName);

			JSONArray jArray = data_object.getJSONArray("weather");
			for (int i = 0; i < jArray.length(); i++) {

				JSONObject object = jArray.getJSONObject(i);

				// Astronomy, the min and max temperatures and the UV index come from the first day
				// only.
				if (i == 0) {
					JSONArray astronomynObject = object
							.getJSONArray("astronomy");
					if (astronomynObject.length() > 0) {
						jObject1 = astronomynObject.getJSONObject(0);
						map.put("moonrise", jObject1.getString("moonrise"));
						map.put("moonset", jObject1.getString("moonset"));
						map.put("sunrise", jObject1.getString("sunrise"));
						map.put("sunset", jObject1.getString("sunset"));
					}

					map.put("maxtempC", object.getString("maxtempC"));
					map.put("maxtempF", object.getString("maxtempF"));
					map.put("mintempC", object.getString("mintempC"));
					map.put("mintempF", object.getString("mintempF"));
					map.put("uvIndex", object.getString("uvIndex"));

					map.put("isAdd", "0");
				}

				JSONArray hourlyArray = object.getJSONArray("hourly");

				// Reset per day so each day picks at most its first matching hour.
				isArrayAdded = false;

				// Take the dew point of the first hourly entry not earlier than now, or of the
				// day's first entry once its last one (21:00) has passed
				for (int j = 0; j < hourlyArray.length(); j++) {
					jObject = hourlyArray.getJSONObject(j);

					// At 14:30, 1430 ≤ 1500 selects the 1500 entry; at 21:30, 2130 > 2100 makes
					// the day's first entry match.
					if ((Math.round(Long.parseLong(currentTime.replace(":",
							""))) <= Math.round(Long.parseLong(jObject
							.getString("time")))) || Math.round(Long.parseLong(currentTime.replace(":", ""))) > 2100) {
						if (!isArrayAdded) {
							isArrayAdded = true;
							// The dew point therefore comes from the first day that matches.
							if (currentDataList.size() == cityNumber) {

								map.put("DewPointC",
										jObject.getString("DewPointC"));
								map.put("DewPointF",
										jObject.getString("DewPointF"));

								// After this add the size is 1, so later days cannot add the map
								// again for city 0.
								currentDataList.add(map);
							}
						}
					}
				}
			}

		} catch (JSONException e) {

			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void onReceive(Context context, Intent intent) {
		// The base class dispatches standard widget actions, so an onUpdate it triggers runs
		// before the list is refilled below.
		super.onReceive(context, intent);
		AppWidgetManager appWidgetManager = AppWidgetManager
				.getInstance(context.getApplicationContext());
		ComponentName thisWidget = new ComponentName(
				context.getApplicationContext(),
				AppWidgetwithoutBackground.class);
		int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);

		// A new adapter is opened on every broadcast and kept in the field for getDataFromLocalDB.
		m_MainDBAdapter = new MainDBAdapter(context);
		m_MainDBAdapter.createDatabase();
		m_MainDBAdapter.open();

		// get current data
		getDataFromLocalDB();

		// getAppWidgetIds returns the ids of every placed instance of this provider; with none
		// there is nothing to redraw.
		if (appWidgetIds != null && appWidgetIds.length > 0) {
			// redraw all instances of the widget
			onUpdate(context, appWidgetManager, appWidgetIds);
		}
	}

	public Bitmap buildUpdate(String glyph) {

		// A 180 by 160 bitmap in ARGB_4444; with Align.CENTER the glyph is centred at x 85 on
		// baseline y 115, at text size 110 px.
		Bitmap myBitmap = Bitmap
				.createBitmap(180, 160, Bitmap.Config.ARGB_4444);

		Canvas myCanvas = new Canvas(myBitmap);

		Paint paint = new Paint();
		// The font asset is loaded again on each call.
		Typeface iconFont = Typeface.createFromAsset(mContext.getAssets(),
				"fonts/weathericons-regular-webfont.ttf");
		paint.setAntiAlias(true);
		paint.setSubpixelText(true);
		paint.setTypeface(iconFont);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.WHITE);
		paint.setTextSize(110);
		paint.setTextAlign(Paint.Align.CENTER);
		System.out.println("time" + glyph);
		myCanvas.drawText(glyph, 85, 115, paint);

		return myBitmap;
	}

	public Bitmap buildUpdate_up(String glyph) {

		// Draws like buildUpdate but on a 10 by 10 bitmap with text size 105, centred at x 10 on
		// baseline y 10.
		Bitmap myBitmap = Bitmap.createBitmap(10, 10,
				Bitmap.Config.ARGB_4444);
		Canvas myCanvas = new Canvas(myBitmap);
		Paint paint = new Paint();
		Typeface iconFont = Typeface.createFromAsset(mContext.getAssets(),
				"fonts/weathericons-regular-webfont.ttf");
		paint.setAntiAlias(true);
		paint.setSubpixelText(true);
		paint.setTypeface(iconFont);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.WHITE);
		paint.setTextSize(105);
		paint.setTextAlign(Paint.Align.CENTER);
		System.out.println("time" + glyph);
		myCanvas.drawText(glyph, 10, 10, paint);

		return myBitmap;
	}
}
