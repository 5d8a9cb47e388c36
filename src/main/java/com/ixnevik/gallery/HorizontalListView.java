package com.ixnevik.gallery;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.Gallery;

import com.ixnevik.horizontallistview.SwipeListner;

/**
 * Cards side by side, scrolling sideways. A tap on a card and an upward or downward fling are
 * passed to the SwipeListner given to createInstance. A tap that a view inside the card handles as
 * its own click reaches the listener too, after that click.
 */
@SuppressWarnings("deprecation")
public class HorizontalListView extends Gallery {

	private SwipeListner swipeListner;
	private final GestureDetector tapDetector;

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		tapDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				final int position = pointToPosition((int) e.getX(), (int) e.getY());
				if (position != INVALID_POSITION) {
					post(new Runnable() {

						@Override
						public void run() {
							if (swipeListner != null) {
								swipeListner.onItemClick(position);
							}
						}
					});
				}
				return true;
			}
		});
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
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean handled = super.dispatchTouchEvent(ev);
		tapDetector.onTouchEvent(ev);
		return handled;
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
