package com.ixnevik.gallery;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;

import com.ixnevik.horizontallistview.SwipeListner;

/**
 * Cards side by side, scrolling sideways. A tap on a card and an upward or downward fling are
 * passed to the SwipeListner given to createInstance.
 */
@SuppressWarnings("deprecation")
public class HorizontalListView extends Gallery implements AdapterView.OnItemClickListener {

	private SwipeListner swipeListner;

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnItemClickListener(this);
	}

	public void createInstance(SwipeListner listner) {
		swipeListner = listner;
	}

	public void clearRefrence(SwipeListner listner) {
		if (swipeListner == listner) {
			swipeListner = null;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (swipeListner != null) {
			swipeListner.onItemClick(position);
		}
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		if (swipeListner != null && Math.abs(velocityY) > Math.abs(velocityX)) {
			if (velocityY > 0) {
				swipeListner.onSwipeBottom();
			} else {
				swipeListner.onSwipeTop();
			}
			return true;
		}
		return super.onFling(e1, e2, velocityX, velocityY);
	}
}
