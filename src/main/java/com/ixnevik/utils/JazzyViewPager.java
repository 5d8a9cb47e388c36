/*
 * The adapter must register each page with setObjectForPosition, because onPageScrolled looks
 * views up only there. Positions never registered stay unrotated. The turn applies only after
 * setTransitionEffect has chosen CubeOut; otherwise the pager scrolls flat.
 */
package com.ixnevik.utils;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import java.util.HashMap;

/**
 * A ViewPager that keeps each page's view by position and turns the two visible pages like the
 * outside of a cube while scrolling.
 */
public class JazzyViewPager extends ViewPager {

	public enum TransitionEffect {
		CubeOut
	}

	private TransitionEffect effect;
	/**
	 * Entries are only added or replaced, never removed, so a position keeps its last registered
	 * view.
	 */
	private final HashMap<Integer, Object> objects = new HashMap<Integer, Object>();

	public JazzyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setTransitionEffect(TransitionEffect effect) {
		this.effect = effect;
	}

	public void setObjectForPosition(Object object, int position) {
		objects.put(position, object);
	}

	public View findViewFromObject(int position) {
		return (View) objects.get(position);
	}

	@Override
	protected void onPageScrolled(int position, float offset, int offsetPixels) {
		if (effect == TransitionEffect.CubeOut) {
			View left = findViewFromObject(position);
			View right = findViewFromObject(position + 1);
			if (left != null) {
				// The left page hinges on its right edge and swings from 0 to 90 degrees as offset
				// goes from 0 to 1. At offset 0.5, for example, it is at 45 degrees and the right
				// page, hinged on its left edge, is at -45.
				left.setPivotX(left.getMeasuredWidth());
				left.setPivotY(left.getMeasuredHeight() * 0.5f);
				left.setRotationY(90 * offset);
			}
			if (right != null) {
				right.setPivotX(0);
				right.setPivotY(right.getMeasuredHeight() * 0.5f);
				right.setRotationY(-90 * (1 - offset));
			}
		}
		super.onPageScrolled(position, offset, offsetPixels);
	}
}
