package com.ixnevik.utils;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * A frame that can hold a pager page; DetailPagerAdapter matches a page through its first child.
 */
public class OutlineContainer extends FrameLayout {

	public OutlineContainer(Context context) {
		super(context);
	}
}
