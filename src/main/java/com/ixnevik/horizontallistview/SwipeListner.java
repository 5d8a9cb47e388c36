package com.ixnevik.horizontallistview;

/**
 * Callbacks for swipe gestures and item clicks.
 */
public interface SwipeListner {

	 /**
	  * Implementers get top, right and bottom swipes; there is no left-swipe callback.
	  */
	 void onSwipeTop();
     void onSwipeRight();
     void onSwipeBottom();
     void onItemClick(int pos);
	

}
