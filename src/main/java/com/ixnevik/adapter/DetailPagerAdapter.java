/*
 * Feeds a three-page detail pager for one city. Each page is filled from the "currentData" list of
 * the first weather data entry, at the row picked by the city position given to the constructor.
 * Each page is inflated from a small or regular layout chosen by the "isSmallDevice" preference.
 * Preferences also decide Celsius or Fahrenheit and 12- or 24-hour times. Built pages are
 * registered with the JazzyViewPager under their position, and destroyItem finds them there again
 * to remove them, while a swipe listener on each page closes the detail screen or opens the hourly
 * or daily screens.
 */
package com.ixnevik.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixnevik.DailyDetailActivity;
import com.ixnevik.DetailActivity;
import com.ixnevik.HourlyDetailActivity;
import com.ixnevik.R;
import com.ixnevik.storage.SharedPreferenceUtil;
import com.ixnevik.utils.JazzyViewPager;
import com.ixnevik.utils.OutlineContainer;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class DetailPagerAdapter extends PagerAdapter {

	/**
	 * Holds built pages by position; instantiateItem stores into it and destroyItem reads back
	 * from it.
	 */
	private JazzyViewPager jazzyViewPager;
	private Context context;
	/**
	 * Only index 0 is read, and from it only the "currentData" list, which holds one map of string
	 * fields per city.
	 */
	private ArrayList<HashMap<String, ArrayList<HashMap<String, String>>>> allWeatherDataList;
	/**
	 * Row of "currentData" shown on all three pages; it stays fixed for the adapter's life.
	 */
	private int selectedCityPosition = 0;

	public DetailPagerAdapter(DetailActivity detailActivity, ArrayList<HashMap<String, ArrayList<HashMap<String, String>>>> weatherDataList, int position, JazzyViewPager jazzyView) {
		this.context = detailActivity;
		this.allWeatherDataList = weatherDataList;
		this.selectedCityPosition = position;
		this.jazzyViewPager = jazzyView;
	}

	@Override
	public int getCount() {
		// The page count is fixed; positions 0 and 1 have their own layouts and fields, and any
		// other position falls into the third page's branch.
		return 3;
	}

	@Override
	public boolean isViewFromObject(View itemView, Object objectValue) {
		// When the page sits inside an OutlineContainer, the match is made against the container's
		// first child rather than the wrapper itself.
		if (itemView instanceof OutlineContainer) {
			return ((OutlineContainer) itemView).getChildAt(0) == objectValue;
		} else {
			return itemView == objectValue;
		}
	}

	@SuppressLint("InflateParams")
	@Override
	public View instantiateItem(ViewGroup container, int position) {

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view;
		// Each position has a small and a regular layout; the preference is read as a string and
		// only "1" picks the small one.
		if(position == 0) {
			if(SharedPreferenceUtil.getString("isSmallDevice", "0").equalsIgnoreCase("1")) {
				view = inflater.inflate(R.layout.pager_page1_small, null, false);
			} else {
				view = inflater.inflate(R.layout.pager_page1, null, false);
			}
		} else if(position == 1) {
			if(SharedPreferenceUtil.getString("isSmallDevice", "0").equalsIgnoreCase("1")) {
				view = inflater.inflate(R.layout.pager_page2_small, null, false);
			} else {
				view = inflater.inflate(R.layout.pager_page2, null, false);
			}
		} else {
			if(SharedPreferenceUtil.getString("isSmallDevice", "0").equalsIgnoreCase("1")) {
				view = inflater.inflate(R.layout.pager_page3_small, null, false);
			} else {
				view = inflater.inflate(R.layout.pager_page3, null, false);
			}
		}

		// All three layouts must hold textView1 to textView4; what each shows depends on the page.
		TextView tv1 = (TextView) view.findViewById(R.id.textView1);
		TextView tv2 = (TextView) view.findViewById(R.id.textView2);
		TextView tv3 = (TextView) view.findViewById(R.id.textView3);
		TextView tv4 = (TextView) view.findViewById(R.id.textView4);
		
		view.setOnTouchListener(new OnSwipeTouchListener(context));
		
		// A missing key, index or null value stops filling at that field and is only logged, so
		// the page is still added with the fields set before the failure.
		try {
			if (position == 0) {
				// Example: windspeedMiles "12" and winddir16Point "nne" give "12 mph from the
				// NNE".
				tv1.setText(allWeatherDataList.get(0).get("currentData").get(selectedCityPosition).get("windspeedMiles") + " mph from the " + allWeatherDataList.get(0).get("currentData").get(selectedCityPosition).get("winddir16Point").toUpperCase());
				tv2.setText(allWeatherDataList.get(0).get("currentData").get(selectedCityPosition).get("humidity") + "%");
				tv3.setText(allWeatherDataList.get(0).get("currentData").get(selectedCityPosition).get("visibility") + " KM");
				tv4.setText(allWeatherDataList.get(0).get("currentData").get(selectedCityPosition).get("uvIndex"));
			} else if (position == 1) {
				// Only "C", in any case, selects Celsius; the default and any other value show
				// Fahrenheit.
				if(SharedPreferenceUtil.getString("tempType", "F").equalsIgnoreCase("C")) {
					tv1.setText(allWeatherDataList.get(0).get("currentData").get(selectedCityPosition).get("FeelsLikeC") + "°");
					tv2.setText(allWeatherDataList.get(0).get("currentData").get(selectedCityPosition).get("DewPointC") + "°");
				} else {
					tv1.setText(allWeatherDataList.get(0).get("currentData").get(selectedCityPosition).get("FeelsLikeF") + "°");
					tv2.setText(allWeatherDataList.get(0).get("currentData").get(selectedCityPosition).get("DewPointF") + "°");
				}
				tv3.setText(allWeatherDataList.get(0).get("currentData").get(selectedCityPosition).get("pressure") + " MB");
				tv4.setText(allWeatherDataList.get(0).get("currentData").get(selectedCityPosition).get("cloudcover") + " %");
			} else {
				// The four raw times go through getTime, so they follow the "format" preference.
				tv1.setText(getTime(allWeatherDataList.get(0).get("currentData").get(selectedCityPosition).get("sunrise")));
				tv2.setText(getTime(allWeatherDataList.get(0).get("currentData").get(selectedCityPosition).get("sunset")));
				tv3.setText(getTime(allWeatherDataList.get(0).get("currentData").get(selectedCityPosition).get("moonrise")));
				tv4.setText(getTime(allWeatherDataList.get(0).get("currentData").get(selectedCityPosition).get("moonset")));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The page must be added and registered before it is returned, since destroyItem finds it
		// through the pager by position.
		container.addView(view);
		jazzyViewPager.setObjectForPosition(view, position);
		view.setOnTouchListener(new OnSwipeTouchListener(context));
		return view;
	}

	private CharSequence getTime(String time) {
		// With the default "24" format, "07:30 PM" becomes "19:30". If the input can't be parsed,
		// it is returned unchanged. The AM/PM markers are read in English, as they arrive.
		SimpleDateFormat fromUser = new SimpleDateFormat("hh:mm a", Locale.ENGLISH);
		// Times arrive in 12-hour form; convert only when the 24-hour format is selected
		if(!SharedPreferenceUtil.getString("format", "24").equalsIgnoreCase("12")) {
			SimpleDateFormat myFormat = new SimpleDateFormat("HH:mm");
			try {
				time = myFormat.format(fromUser.parse(time));
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}

		return time;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// The view is looked up by position in the pager's registry, not taken from the object
		// argument.
		container.removeView(jazzyViewPager.findViewFromObject(position));
	}

	/**
	 * Turns fling gestures on a page into navigation: right closes the detail screen, up opens the
	 * daily screen, down opens the hourly screen, and left only logs.
	 */
	public class OnSwipeTouchListener implements View.OnTouchListener {

		private final GestureDetector gestureDetector;

		public OnSwipeTouchListener(Context ctx){
			gestureDetector = new GestureDetector(ctx, new GestureListener());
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
				// Claiming the down event makes the view receive the rest of the gesture, without
				// which no fling would be reported.
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				boolean result = false;
				float diffY = e2.getY() - e1.getY();
				float diffX = e2.getX() - e1.getX();
				// The larger axis of movement wins, and it must exceed 100 pixels of travel and
				// 100 pixels per second. Example: diffX 150, diffY 40, velocityX 300 is a right
				// swipe, while diffX -150 with the same values is a left swipe. Equal travel on
				// both axes runs neither branch and leaves the fling unconsumed.
				if (Math.abs(diffX) > Math.abs(diffY) && Math.abs(diffX) > SWIPE_DISTANCE_THRESHOLD && Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD) {
					if (diffX > 0) {
						onSwipeRight();
					} else {
						onSwipeLeft();
					}
					result = true;
				} else if (Math.abs(diffY) > Math.abs(diffX) && Math.abs(diffY) > SWIPE_DISTANCE_THRESHOLD && Math.abs(velocityY) > SWIPE_VELOCITY_THRESHOLD) {
					// Positive diffY means the finger moved down the screen, which leads to
					// onSwipeBottom.
					if (diffY > 0) {
						onSwipeBottom();
					} else {
						onSwipeTop();
					}
					result = true;
				}
				return result;
			}
		}

		/**
		 * The cast holds because the constructor only accepts a DetailActivity as context.
		 */
		public void onSwipeRight() {
			Log.e("", "onSwipeRight");
			((DetailActivity)context).finish();
		}

		public void onSwipeLeft() {
			Log.e("", "onSwipeLeft");
		}

		public void onSwipeTop() {
			Log.e("", "onSwipeTop");
			// No extras are put on the intent, so the selected city position is not passed from
			// here.
			Intent intent = new Intent(context, DailyDetailActivity.class);
			context.startActivity(intent);
		}

		public void onSwipeBottom() {
			Log.e("", "onSwipeBottom");
			Intent intent = new Intent(context, HourlyDetailActivity.class);
			context.startActivity(intent);
		}
	}
}
