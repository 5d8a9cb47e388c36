package com.ixnevik;

import android.app.Activity;
import android.graphics.Point;
import android.os.Bundle;
import android.view.MotionEvent;

import com.ixnevik.adapter.DaillyListViewBaseAdapter;
import com.ixnevik.gallery.HorizontalListView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * One card a day for the selected city; a downward swipe closes the screen.
 */
public class DailyDetailActivity extends Activity {

	private DaillyListViewBaseAdapter.OnSwipeTouchListener swipeTouchListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		Point size = new Point();
		getWindowManager().getDefaultDisplay().getSize(size);
		DaillyListViewBaseAdapter adapter = new DaillyListViewBaseAdapter(this, size.x, selectedCityData("daillyData"));
		((HorizontalListView) findViewById(R.id.hlvSimpleList)).setAdapter(adapter);
		swipeTouchListener = adapter.new OnSwipeTouchListener(this);
	}

	/**
	 * The list's own touch handling keeps its sideways scroll; the swipe listener sees every touch
	 * as well.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		swipeTouchListener.onTouch(getWindow().getDecorView(), ev);
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * The entries of HomeScreen's data under key that belong to the selected city.
	 */
	static ArrayList<HashMap<String, String>> selectedCityData(String key) {
		ArrayList<HashMap<String, String>> dataList = new ArrayList<HashMap<String, String>>();
		for (HashMap<String, String> data : HomeScreen.allWeatherDataList.get(0).get(key)) {
			if ((HomeScreen.selectedCityNumber + "").equals(data.get("cityNumber"))) {
				dataList.add(data);
			}
		}
		return dataList;
	}
}
