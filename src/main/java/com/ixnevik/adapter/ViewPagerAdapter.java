/*
 * Supplies the pages of a help walkthrough, one for each entry of three parallel arrays of body
 * text, titles and drawable images. Each page is inflated from one layout and filled with the
 * image and the two texts at its position. It is then added to the container and registered with
 * the JazzyViewPager, and destroyItem removes the same view object it was given.
 */
package com.ixnevik.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixnevik.R;
import com.ixnevik.utils.JazzyViewPager;

public class ViewPagerAdapter extends PagerAdapter {

    /**
     * Index i of content, title and image together make page i, so the three arrays must keep the
     * same length and order.
     */
    String[] content = new String[]{"A stunning weather app that offers extended weather details.", 
    							"Search and add new location by either tapping the add button, which can either be seen at the side of your weather forecast or at the bottom of the detailed weather forecast screen.", 
    							"Color gradient of locations change according to the latest weather condition.",
    							"Tap and get complete, instant real-time forecast of a specific location including wind, visibility, humidity and UV index.",
    							"Swipe left to view detailed weather forecasts including sunrise and sunset, moonlight and moonset, air pressure and what the latest temperature feels like.",
    							"Swipe down the screen to get weather forecast of the day, divided into three hour intervals each.",
    							"Swipe up the screen to view five days weather forecast for any location.",
    							"Share the latest weather update of a location through Facebook, Twitter, Instagram, WhatsApp, Email or Messages.",
    							"Set the unit of temperature and the time format from the Settings screen or choose help, get contact information, rate the app, share the app and read disclaimer."};
    
    String[] title = new String[]{"Spectacular Details", 
    							"Search and Add new location", 
    							"Weather-Specific Color Gradients",
    							"Exhaustive Weather Forecast",
    							"View Detailed Weather Forecasts",
    							"Weather Forecast of the Day",
    							"Five Days Weather Forecast",
    							"Sharing Options",
    							"Settings"};
    
    
    int[] image = new int[] {
    						R.drawable.help1, 
    						R.drawable.help7, 
    						R.drawable.help3,
    						R.drawable.help2,
    						R.drawable.help5, 
    						R.drawable.help10,
    						R.drawable.help9,
    						R.drawable.help4,
    						R.drawable.help8};
	
	Context context;
	JazzyViewPager jazzyViewPager;

	/**
	 * Only the context and the pager are kept; the page position argument is not stored.
	 */
	public ViewPagerAdapter(Context context, int mypage_pos, JazzyViewPager jazzyViewPager) {
		this.context = context;
		this.jazzyViewPager = jazzyViewPager;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Pages are returned unwrapped, so the view and its key object are the same instance.
		return view == object;
	}

	@Override
	public int getCount() {
		// The count comes from the image array alone; a shorter content or title array would throw
		// when a later page is built.
		return image.length;
	}

	@SuppressLint("InflateParams")
	@Override
	public View instantiateItem(ViewGroup container, int position) {

		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.pager_page, null, false);
		LinearLayout mainLinear = (LinearLayout) view.findViewById(R.id.mainLinear);
		ImageView imageView = (ImageView) view.findViewById(R.id.imageView1);
		imageView.setImageResource(image[position]);

		TextView tv = (TextView) view.findViewById(R.id.textView1);
		// Text goes through Html.fromHtml, so any markup added to these strings is rendered and
		// plain text shows as is.
		tv.setText(Html.fromHtml(content[position]));
		
		TextView tv1 = (TextView) view.findViewById(R.id.textView2);
		tv1.setText(Html.fromHtml(title[position]));
		
		container.addView(view);
		// Registration ties this view to its position in the pager's own lookup.
		jazzyViewPager.setObjectForPosition(view, position);

		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
