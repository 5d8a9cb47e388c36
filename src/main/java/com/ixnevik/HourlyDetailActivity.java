/*
 * Shows HourlyListViewBaseAdapter cards for the selected city's "hourlyData" entries, sized from
 * the screen width. The activity registers itself as the list's SwipeListner in onCreate and
 * unregisters in onDestroy. Only an upward fling acts, and it finishes the screen.
 */
package com.ixnevik;

import android.app.Activity;
import android.graphics.Point;
import android.os.Bundle;

import com.ixnevik.adapter.HourlyListViewBaseAdapter;
import com.ixnevik.gallery.HorizontalListView;
import com.ixnevik.horizontallistview.SwipeListner;

/**
 * One card per hourly slot of today for the selected city; an upward swipe closes the screen.
 */
public class HourlyDetailActivity extends Activity implements SwipeListner {

	private HorizontalListView hlv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		Point size = new Point();
		getWindowManager().getDefaultDisplay().getSize(size);
		hlv = (HorizontalListView) findViewById(R.id.hlvSimpleList);
		hlv.setAdapter(new HourlyListViewBaseAdapter(this, size.x, DailyDetailActivity.selectedCityData("hourlyData")));
		hlv.createInstance(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The list drops its listener only if it is still this activity, so it stops holding a
		// destroyed screen.
		hlv.clearRefrence(this);
	}

	@Override
	public void onSwipeTop() {
		finish();
	}

	@Override
	public void onSwipeRight() {
	}

	@Override
	public void onSwipeBottom() {
	}

	@Override
	public void onItemClick(int pos) {
	}
}
