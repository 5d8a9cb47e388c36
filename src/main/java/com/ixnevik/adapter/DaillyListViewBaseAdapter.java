/*
 * Binds daily forecast maps to tiles about a third of the given width wide. Each tile shows the
 * date and weekday parsed from "date", temperatures in the unit chosen by the "tempType"
 * preference, and humidity, UV, pressure, wind and a weather glyph. The glyph and background come
 * from the image name and are set through AppUtils. A nested touch listener turns flings into
 * swipe callbacks. A downward swipe closes the DailyDetailActivity passed to the constructor.
 */
package com.ixnevik.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixnevik.DailyDetailActivity;
import com.ixnevik.R;
import com.ixnevik.storage.SharedPreferenceUtil;
import com.ixnevik.utils.AppUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class DaillyListViewBaseAdapter extends BaseAdapter {
	private ArrayList<HashMap<String, String>> daillyDataList = new ArrayList<>();
	private Context context;
	private LayoutInflater inflater;
	private int width;
	private Typeface textFont;

	/**
	 * The activity serves as the context for inflation, font loading, animation and the swipe
	 * listener's finish call.
	 */
	public DaillyListViewBaseAdapter(DailyDetailActivity dailyDetailActivity, int width, ArrayList<HashMap<String, String>> dataList) {
		this.context = dailyDetailActivity;
		this.width = width;
		textFont = Typeface.createFromAsset(context.getAssets(), "fonts/weathericons-regular-webfont.ttf");
		daillyDataList = dataList;
		inflater = LayoutInflater.from(context);

	}

	@Override
	public int getCount() {
		return daillyDataList.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		// Gives each position its own view type number.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = new ViewHolder();
		if (convertView == null) {
			// The small-device layout is decided only when a view is inflated; recycled views keep
			// their original layout.
			if (SharedPreferenceUtil.getString("isSmallDevice", "0").equalsIgnoreCase("1"))
				convertView = inflater.inflate(R.layout.dailly_list_item_small, null);
			else
				convertView = inflater.inflate(R.layout.dailly_list_item, null);
			holder.linearMain = (LinearLayout) convertView.findViewById(R.id.linearMain);
			// Dividing by 3.1 makes tiles a little narrower than a third, e.g. a width of 1080
			// gives 348.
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
		holder.txtUpArrow.setTypeface(textFont);
		holder.txtUpArrow.setText(R.string.up);
		holder.txtDownArrow.setTypeface(textFont);
		holder.txtDownArrow.setText(R.string.down);
		holder.txtWeatherImage.setTypeface(textFont);
		// Any missing key in the map makes the calls below throw, since nothing here catches
		// exceptions.
		holder.txtDate.setText(getDate(daillyDataList.get(position).get("date")));
		holder.txtDay.setText(getDay(daillyDataList.get(position).get("date")));

		if (SharedPreferenceUtil.getString("tempType", "F").equalsIgnoreCase("C")) {
			holder.txtDownTemp.setText(daillyDataList.get(position).get("mintempC") + "\u00B0");
			holder.txtCurrentTemp.setText(daillyDataList.get(position).get("tempC") + "\u00B0");
			holder.txtUpTemp.setText(daillyDataList.get(position).get("maxtempC") + "\u00B0");

		} else {
			holder.txtDownTemp.setText(daillyDataList.get(position).get("mintempF") + "\u00B0");
			holder.txtCurrentTemp.setText(daillyDataList.get(position).get("tempF") + "\u00B0");
			holder.txtUpTemp.setText(daillyDataList.get(position).get("maxtempF") + "\u00B0");
		}

		holder.txtHumidity.setText(daillyDataList.get(position).get("humidity") + " %");
		holder.txtUvIndex.setText(daillyDataList.get(position).get("uvIndex"));
		// The "pressure" value is shown in the txtVisibility view with an " MB" suffix.
		holder.txtVisibility.setText(daillyDataList.get(position).get("pressure") + " MB");
		// Joins speed and direction, e.g. "10" and "nne" give "10 mph from the NNE"; a missing
		// "winddir16Point" throws on toUpperCase.
		holder.txtWindSpeed.setText(daillyDataList.get(position).get("windspeedMiles") + " mph from the " + daillyDataList.get(position).get("winddir16Point").toUpperCase());
		holder.txtWeatherName.setText(daillyDataList.get(position).get("value"));
		// Takes the last path segment of "imagename" minus ".png", e.g. "icons/rain.png" gives
		// "rain", the key for both glyph and background.
		String weatherName = daillyDataList.get(position).get("imagename").split("/")[daillyDataList.get(position).get("imagename").split("/").length - 1].replace(".png", "");
		holder.txtWeatherImage.setText(context.getString(AppUtils.getImgWeather(weatherName)));
		// The zoom animation is loaded and restarted each time the tile is bound, including when
		// scrolling brings it back.
		Animation logoMoveAnimation = AnimationUtils.loadAnimation(context, R.anim.zoom1);
		holder.txtWeatherImage.startAnimation(logoMoveAnimation);
		holder.linearMain.setBackgroundResource(AppUtils.getBackground(weatherName));
		return convertView;
	}

	public class ViewHolder {
		TextView txtDate, txtDay, txtDownTemp, txtDownArrow, txtUpTemp, txtUpArrow, txtCurrentTemp, txtUvIndex, txtWindSpeed, txtHumidity, txtVisibility, txtWeatherImage, txtWeatherName;
		LinearLayout linearMain;
	}

	/**
	 * Re-formats a "yyyy-MM-dd" string as a short month name and day in the default locale. A
	 * ParseException leaves the result null, while any other exception returns the input string
	 * unchanged.
	 */
	private CharSequence getDate(String dateString) {

		String time = null;
		try {
			SimpleDateFormat curFormater = new SimpleDateFormat("yyyy-MM-dd");
			SimpleDateFormat postFormater = new SimpleDateFormat("MMM dd");

			Date dateOBj;
			try {
				dateOBj = curFormater.parse(dateString);
				time = postFormater.format(dateOBj);
			} catch (ParseException e) {
				e.printStackTrace();
			}

		} catch (Exception e) {
			time = dateString;
		}

		return time;
	}

	/**
	 * Same parsing as getDate but outputs the full weekday name, with the same
	 * null-on-parse-failure and input-on-other-exception results.
	 */
	private CharSequence getDay(String dateString) {

		String time = null;
		try {
			SimpleDateFormat curFormater = new SimpleDateFormat("yyyy-MM-dd");
			SimpleDateFormat postFormater = new SimpleDateFormat("EEEE");

			Date dateOBj;
			try {
				dateOBj = curFormater.parse(dateString);
				time = postFormater.format(dateOBj);
			} catch (ParseException e) {
				e.printStackTrace();
			}

		} catch (Exception e) {
			e.printStackTrace();
			time = dateString;
		}

		return time;
	}

	/**
	 * The callbacks only log, except onSwipeBottom, which finishes the hosting activity through
	 * the outer adapter's context.
	 */
	public class OnSwipeTouchListener implements View.OnTouchListener {

		private final GestureDetector gestureDetector;

		public OnSwipeTouchListener(Context context) {
			gestureDetector = new GestureDetector(context, new GestureListener());
		}

		public void onSwipeLeft() {
			Log.e("", "onSwipeLeft");
		}

		public void onSwipeRight() {
			Log.e("", "onSwipeRight");

		}

		public void onSwipeTop() {
			Log.e("", "onSwipeTop");

		}

		public void onSwipeBottom() {
			Log.e("", "onSwipeBottom");
			((DailyDetailActivity) context).finish();
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			return gestureDetector.onTouchEvent(event);
		}

		private final class GestureListener extends GestureDetector.SimpleOnGestureListener {

			private static final int SWIPE_DISTANCE_THRESHOLD = 100;
			private static final int SWIPE_VELOCITY_THRESHOLD = 100;

			@Override
			public boolean onDown(MotionEvent e) {
				// Claiming the down event keeps the detector receiving the rest of the gesture,
				// which onFling needs.
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				boolean result = true;
				float diffX = e2.getX() - e1.getX();
				float diffY = e2.getY() - e1.getY();
				if (Math.abs(diffX) > Math.abs(diffY) && Math.abs(diffX) > SWIPE_DISTANCE_THRESHOLD && Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD) {
					if (diffX > 0) {
						onSwipeRight();
					} else {
						onSwipeLeft();
					}
				} else if (Math.abs(diffY) > Math.abs(diffX) && Math.abs(diffY) > SWIPE_DISTANCE_THRESHOLD && Math.abs(velocityY) > SWIPE_VELOCITY_THRESHOLD) {
					if (diffY > 0) {
						onSwipeBottom();
					} else {
						onSwipeTop();
					}
				} else {
					// not a recognised swipe
					result = false;
				}
				return result;
			}
		}
	}

}
