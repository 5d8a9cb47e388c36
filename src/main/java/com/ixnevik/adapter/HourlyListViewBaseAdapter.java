/*
 * Binds a list of hourly forecast maps, one per row, to list views. A row view is inflated only
 * when none is recycled, from a small or regular layout chosen by the "isSmallDevice" preference.
 * Its child views are cached in a ViewHolder kept in the view's tag, so recycled views are only
 * refilled. Rows show a formatted time, the temperature in Celsius or Fahrenheit, wind, humidity,
 * pressure and visibility. They also show a condition name and a glyph in a weather icon font,
 * with the row background picked from the same image name.
 */
package com.ixnevik.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixnevik.HourlyDetailActivity;
import com.ixnevik.R;
import com.ixnevik.storage.SharedPreferenceUtil;
import com.ixnevik.utils.AppUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;

public class HourlyListViewBaseAdapter extends BaseAdapter {

	/**
	 * Each map holds the string fields of one hourly entry, read by key in getView.
	 */
	private ArrayList<HashMap<String, String>> hourlyDataList;
	private int width;
	private Context context;
	private LayoutInflater inflater;
	/**
	 * Loaded once from assets and applied to the arrow and weather-glyph views on every bind.
	 */
	private Typeface textFont;

	public HourlyListViewBaseAdapter(HourlyDetailActivity activity, int width, ArrayList<HashMap<String, String>> dataList) {
		this.context = activity;
		this.width = width;
		textFont = Typeface.createFromAsset(context.getAssets(), "fonts/weathericons-regular-webfont.ttf");
		this.hourlyDataList = dataList;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount()
	{
		return hourlyDataList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself rather than the row's map.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;

		// The holder saved in a recycled view's tag is reused, so every field below must be set
		// again for each position.
		if (convertView == null) {

			holder = new ViewHolder();
			if(SharedPreferenceUtil.getString("isSmallDevice", "0").equalsIgnoreCase("1")) {
				convertView = inflater.inflate(R.layout.hourly_list_item_small, null);
			} else {
				convertView = inflater.inflate(R.layout.hourly_list_item, null);
			}

			holder.linearMain = (LinearLayout) convertView.findViewById(R.id.linearMain);
			holder.ll_temp = (LinearLayout) convertView.findViewById(R.id.ll_temp);
			// Each row gets a fixed share of the given width so about three fit across it: width
			// 1080 gives 1080 / 3.1 = 348.39, cast to 348.
			holder.linearMain.getLayoutParams().width = (int) (width / 3.1);
			holder.txtDate = (TextView) convertView.findViewById(R.id.txtDate);
			holder.txtDay = (TextView) convertView.findViewById(R.id.txtDay);
			holder.txtWeatherImage = (TextView) convertView.findViewById(R.id.img_weather);
			holder.txtWeatherName = (TextView) convertView.findViewById(R.id.txtWeatherName);
			holder.txtCurrentTemp = (TextView) convertView.findViewById(R.id.txtCurrentTemp);
			holder.txtUpArrow = (TextView) convertView.findViewById(R.id.txtUp);
			holder.txtUpTemp = (TextView) convertView.findViewById(R.id.txtUpTemp);
			holder.txtDownArrow = (TextView) convertView.findViewById(R.id.txtDownArrow);
			holder.txtDownTemp = (TextView) convertView.findViewById(R.id.txtDownTemp);
			holder.txtCurrentTemp = (TextView) convertView.findViewById(R.id.txtCurrentTemp);
			holder.txtWindSpeed = (TextView) convertView.findViewById(R.id.txtWindSpeed);
			holder.txtHumidity = (TextView) convertView.findViewById(R.id.txtHumidity);
			holder.txtVisibility = (TextView) convertView.findViewById(R.id.txtVisibility);
			holder.txtUvIndex = (TextView) convertView.findViewById(R.id.txtUvIndex);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// These views are hidden on every bind, so a recycled row never shows them whatever state
		// it was left in; their text is still set.
		holder.txtUpArrow.setVisibility(View.GONE);
		holder.txtDownArrow.setVisibility(View.GONE);
		holder.txtUpArrow.setTypeface(textFont);
		holder.txtUpArrow.setText(R.string.up);
		holder.txtDownArrow.setTypeface(textFont);
		holder.txtDownArrow.setText(R.string.down);
		holder.txtWeatherImage.setTypeface(textFont);

		holder.txtDate.setText(getTime(hourlyDataList.get(position).get("time")));

		// Only "C", in any case, selects the Celsius keys; the min and max values are set but stay
		// hidden.
		if(SharedPreferenceUtil.getString("tempType", "F").equalsIgnoreCase("C")) {
			holder.txtUpTemp.setVisibility(View.GONE);
			holder.txtDownTemp.setVisibility(View.GONE);
			holder.txtDownTemp.setText(hourlyDataList.get(position).get("mintempC") + "°");
			holder.txtCurrentTemp.setText(hourlyDataList.get(position).get("tempC") + "°");
			holder.txtUpTemp.setText(hourlyDataList.get(position).get("maxtempC") + "°");
		} else {
			holder.txtUpTemp.setVisibility(View.GONE);
			holder.txtDownTemp.setVisibility(View.GONE);
			holder.txtDownTemp.setText(hourlyDataList.get(position).get("mintempF") + "°");
			holder.txtCurrentTemp.setText(hourlyDataList.get(position).get("tempF") + "°");
			holder.txtUpTemp.setText(hourlyDataList.get(position).get("maxtempF") + "°");
		}
		holder.ll_temp.setVisibility(View.GONE);
		holder.txtHumidity.setText(hourlyDataList.get(position).get("humidity") + " %");
		holder.txtUvIndex.setText(hourlyDataList.get(position).get("pressure") + " MB");
		holder.txtVisibility.setText(hourlyDataList.get(position).get("visibility") + " KM");
		holder.txtWindSpeed.setText(hourlyDataList.get(position).get("windspeedMiles") + " mph from the " + hourlyDataList.get(position).get("winddir16Point").toUpperCase());
		holder.txtWeatherName.setText(hourlyDataList.get(position).get("value"));
		// Takes the last path segment of "imagename" and drops ".png", so "icons/sunny.png"
		// becomes "sunny", which then picks both the glyph text and the background drawable.
		String imageName = hourlyDataList.get(position).get("imagename").split("/")[hourlyDataList.get(position).get("imagename").split("/").length - 1].replace(".png", "");
		Log.e("", "imageName ==>> " + imageName);
		holder.txtWeatherImage.setText(context.getString(AppUtils.getImgWeather(imageName)));
		// The zoom animation is loaded and started on each bind, so it replays whenever a row is
		// shown again.
		Animation logoMoveAnimation = AnimationUtils.loadAnimation(context, R.anim.zoom1);
		holder.txtWeatherImage.startAnimation(logoMoveAnimation);
		holder.linearMain.setBackgroundResource(AppUtils.getBackground(imageName));

		return convertView;
	}

	public class ViewHolder
	{
		LinearLayout linearMain;
		LinearLayout ll_temp;
		TextView txtDate, txtDay, txtWeatherName, txtCurrentTemp, txtDownTemp, txtUpTemp, txtUpArrow, txtDownArrow, txtWeatherImage, txtWindSpeed, txtHumidity, txtUvIndex, txtVisibility;
	}

	/**
	 * Converts an hhmm integer to a 12-hour string: 1330 gives "1:30 pm", 1200 gives "12 pm", 905
	 * gives "9:05 am" and 0 gives "12:00 am". Hours outside 0 to 24 or minutes outside 0 to 59
	 * give an empty string.
	 */
	public static String militaryToOrdinaryTime(int milTime)
	{
		String apm = "";
		int hour = milTime / 100;
		int mins = milTime % 100;
		if (hour < 0 || hour > 24 || mins < 0 || mins > 59)
		{
			return "";
		}
		else
		{
			if (hour > 12)
			{
				hour = hour - 12;
				apm = "pm";
			}
			else
			{
				apm = hour == 12 ? "pm" : "am";
			}

			// Midnight maps to 12 and keeps its ":00" minutes, while other whole hours drop them.
			if (hour == 0)
			{
				hour = 12;
			}
			else if (mins == 0)
			{
				return String.valueOf(hour)+" "+apm;
			}
		}

		return String.valueOf(hour)+":"+(mins < 10 ? "0" : "")+mins+" "+apm;
	}

	/**
	 * Turns an hhmm string without a colon into display time. A one-character value means
	 * midnight, "300" becomes "3:00" and "1500" becomes "15:00". In 12-hour mode the colon form is
	 * parsed and reformatted, so "1500" gives "03:00 PM" under an English default locale. If
	 * parsing fails, the colon form is kept.
	 */
	private CharSequence getTime(String time) {
		String timeStr = "";
		SimpleDateFormat fromUser = new SimpleDateFormat("HH:mm");
		if(time.length() == 1) {
			if(SharedPreferenceUtil.getString("format", "24").equalsIgnoreCase("12")) {
				timeStr += "12:00 AM";
			} else {
				timeStr += "00:00";
			}
		} else {
			if(time.length() == 3) {
				timeStr += time.charAt(0) + ":" + time.substring(1);
			} else {
				timeStr += time.subSequence(0, 2) + ":" + time.substring(2);
			}

			if(SharedPreferenceUtil.getString("format", "24").equalsIgnoreCase("12")) {
				SimpleDateFormat myFormat = new SimpleDateFormat("hh:mm a");

				try {
					timeStr = myFormat.format(fromUser.parse(timeStr));
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
		}

		return timeStr;
	}
}
