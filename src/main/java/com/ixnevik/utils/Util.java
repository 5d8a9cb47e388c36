/*
 * Converts a dp value to pixels for the given resources' display density, truncating any fraction.
 */
package com.ixnevik.utils;

import android.content.res.Resources;
import android.util.TypedValue;

public class Util {

	public static int dpToPx(Resources resource, int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				resource.getDisplayMetrics());
	}
}
