/*
 * Shows the help pages in a JazzyViewPager set to the CubeOut turn. The pager itself is handed to
 * ViewPagerAdapter along with the context.
 */
package com.ixnevik;

import android.app.Activity;
import android.os.Bundle;

import com.ixnevik.adapter.ViewPagerAdapter;
import com.ixnevik.utils.JazzyViewPager;

/**
 * The help pages, turned like a cube.
 */
public class HelpActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help);
		JazzyViewPager jazzyViewPager = (JazzyViewPager) findViewById(R.id.pager);
		jazzyViewPager.setTransitionEffect(JazzyViewPager.TransitionEffect.CubeOut);
		jazzyViewPager.setAdapter(new ViewPagerAdapter(this, 0, jazzyViewPager));
	}
}
