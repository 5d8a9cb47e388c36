/*
 * Binds a list of per-city string maps to horizontal weather tiles, each one third of the given
 * width wide. The "isAdd" value of each map picks the tile's look: an add-city tile, a full
 * weather tile, or a data tile with a spinner. Full tiles read the "tempType" preference to show
 * Celsius or Fahrenheit values and the "format" preference to show the observation time in 12 or
 * 24 hour form. Tapping a tile's icon asks the hosting HomeScreen to delete that city, except for
 * the current-location entry. The holder lives in a field that each getView call overwrites before
 * use.
 */
package com.ixnevik.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixnevik.HomeScreen;
import com.ixnevik.R;
import com.ixnevik.storage.SharedPreferenceUtil;
import com.ixnevik.utils.AppUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

public class CurrentListViewBaseAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private Context context;
	/**
	 * Replaced by the list the constructor receives, so the adapter reads the caller's list; size
	 * checks in getView and in the click handler are made against it at call time.
	 */
	private ArrayList<HashMap<String, String>> currentDataList = new ArrayList<>();
	private String[] month = { "JAN", "FEB", "MAR", "APR", "MAY", "JUN", "JUL", "AUG", "SEP", "OCT", "NOV", "DEC" };
	private Typeface textFont;
	private int width;

	/**
	 * The checkLocation argument is accepted but not stored.
	 */
	public CurrentListViewBaseAdapter(Context context, int width, ArrayList<HashMap<String, String>> currentDataList, boolean checkLocation) {
		this.context = context;
		this.currentDataList = currentDataList;
		inflater = LayoutInflater.from(context);
		textFont = Typeface.createFromAsset(context.getAssets(), "fonts/weathericons-regular-webfont.ttf");
		this.width = width;

	}

	@Override
	public int getCount() {
		return currentDataList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself rather than the map at that position.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		return position;
	}

	/**
	 * Shared across calls; getView sets it first, either to a fresh holder or to the one tagged on
	 * a recycled view.
	 */
	ViewHolder holder;

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		holder = new ViewHolder();
		if (convertView == null) {
			// The small-device layout is chosen only when a view is inflated; recycled views keep
			// the layout they were first built with.
			if (SharedPreferenceUtil.getString("isSmallDevice", "0").equalsIgnoreCase("1"))
				convertView = inflater.inflate(R.layout.horizontal_list_item_small, null);
			else
				convertView = inflater.inflate(R.layout.horizontal_list_item, null);
			holder.linearLayout = (LinearLayout) convertView.findViewById(R.id.linearMain);
			// Dividing by three makes three tiles fill the width, e.g. a width of 1080 gives tiles
			// 360 wide.
			holder.linearLayout.getLayoutParams().width = width / 3;
			holder.btnAdd = (Button) convertView.findViewById(R.id.btnAddCity);
			holder.ll_add = (RelativeLayout) convertView.findViewById(R.id.ll_add);
			holder.ll_data = (LinearLayout) convertView.findViewById(R.id.ll_data);
			holder.progressBar = (ProgressBar) convertView.findViewById(R.id.progressbar);

			holder.textImage = (TextView) convertView.findViewById(R.id.sunnyImage1);
			holder.sunnyText = (TextView) convertView.findViewById(R.id.sunnyText1);
			holder.cityName = (TextView) convertView.findViewById(R.id.cityName1);
			holder.countryName = (TextView) convertView.findViewById(R.id.countryName1);
			holder.iv_Image = (ImageView) convertView.findViewById(R.id.iv_Image);
			holder.currentTempText = (TextView) convertView.findViewById(R.id.currentTemp1);
			holder.dateText = (TextView) convertView.findViewById(R.id.tv_date);
			holder.timeText = (TextView) convertView.findViewById(R.id.tv_time);
			holder.txtDownTempText = (TextView) convertView.findViewById(R.id.txtDownTempText);
			holder.txtUpTempText = (TextView) convertView.findViewById(R.id.txtUpTempText);
			holder.tvUpImage = (TextView) convertView.findViewById(R.id.txtUpTempImage);
			holder.tvDownImage = (TextView) convertView.findViewById(R.id.txtDownTempImage);

			holder.textImage.setTypeface(textFont);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Typefaces and arrow glyphs are set on every bind, so recycled views get them as well.
		holder.textImage.setTypeface(textFont);
		holder.tvUpImage.setTypeface(textFont);
		holder.tvUpImage.setText(R.string.up);
		holder.tvDownImage.setTypeface(textFont);
		holder.tvDownImage.setText(R.string.down);

		holder.cityName.setTextColor(Color.parseColor("#ffffff"));
		holder.countryName.setTextColor(Color.parseColor("#ffffff"));
		try {
			// Guards against positions past the list's current end, in which case the view is
			// returned without new data.
			if (currentDataList.size() > position) {
				// A missing "isAdd" key throws here; the catch below logs it and the view is
				// returned unchanged. Values other than "1", "0" or "2" leave the visibility a
				// recycled view already had.
				if (currentDataList.get(position).get("isAdd").equalsIgnoreCase("1")) {
					holder.ll_data.setVisibility(LinearLayout.GONE);
					holder.ll_add.setVisibility(RelativeLayout.VISIBLE);
					holder.progressBar.setVisibility(View.GONE);

				} else if (currentDataList.get(position).get("isAdd").equalsIgnoreCase("0")) {
					holder.ll_data.setVisibility(LinearLayout.VISIBLE);
					holder.ll_add.setVisibility(RelativeLayout.GONE);
					holder.progressBar.setVisibility(View.GONE);

					if (SharedPreferenceUtil.getString("tempType", "F").equalsIgnoreCase("C")) {
						holder.txtDownTempText.setText(currentDataList.get(position).get("mintempC") + "\u00B0");
						holder.txtUpTempText.setText(currentDataList.get(position).get("maxtempC") + "\u00B0");
						holder.currentTempText.setText(currentDataList.get(position).get("temp_C") + "\u00B0");
					} else {
						holder.txtDownTempText.setText(currentDataList.get(position).get("mintempF") + "\u00B0");
						holder.txtUpTempText.setText(currentDataList.get(position).get("maxtempF") + "\u00B0");
						holder.currentTempText.setText(currentDataList.get(position).get("temp_F") + "\u00B0");
					}

					// "query" holds city and country separated by commas, e.g. "Paris, France"
					// sets "Paris" as the city and " France", with its leading space, as the
					// country; with no comma only the city is set.
					if (currentDataList.get(position).get("query").split(",").length > 0)
						holder.cityName.setText(Html.fromHtml(currentDataList.get(position).get("query").split(",")[0]));
					if (currentDataList.get(position).get("query").split(",").length > 1)
						holder.countryName.setText(Html.fromHtml(currentDataList.get(position).get("query").split(",")[1]));

					// The date shows the device's current day, not a date from the data, using the
					// three-letter month names indexed by the zero-based Calendar.MONTH.
					Calendar cal = Calendar.getInstance();
					holder.dateText.setText(month[cal.get(Calendar.MONTH)] + " " + cal.get(Calendar.DAY_OF_MONTH));
					holder.timeText.setText(getTime(currentDataList.get(position).get("observation_time"), ""));

					if (currentDataList.get(position).get("isCurrent").equalsIgnoreCase("1")) {
						holder.iv_Image = (ImageView) convertView.findViewById(R.id.iv_Image);
						holder.iv_Image.setBackgroundResource(R.drawable.curent_city_icon);
					} else
						holder.iv_Image.setBackgroundResource(R.drawable.delete_city_icon);

					// The listener captures this bind's position; the list is checked again at
					// click time because it may have shrunk since.
					holder.iv_Image.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							if (currentDataList.size() > position) {
								if (currentDataList.get(position).get("isCurrent").equalsIgnoreCase("1")) {
									Toast.makeText(context, "Current location can not delete", Toast.LENGTH_SHORT).show();
								}

								else {
									((HomeScreen) context).deleteCity(position);
								}
							} else {
								Toast.makeText(context, "Please wait...", Toast.LENGTH_SHORT).show();
							}

						}
					});

					holder.sunnyText.setText(currentDataList.get(position).get("value"));
					// Takes the last path segment of "imagename" and drops ".png", e.g.
					// "icons/day/sunny.png" gives "sunny", which picks both the weather glyph and
					// the tile background.
					String weatherName = currentDataList.get(position).get("imagename").split("/")[currentDataList.get(position).get("imagename").split("/").length - 1].replace(".png", "");
					holder.textImage.setText(AppUtils.getImgWeather(weatherName));
					holder.ll_data.setBackgroundResource(AppUtils.getBackground(weatherName));

				} else if (currentDataList.get(position).get("isAdd").equalsIgnoreCase("2")) {
					holder.ll_data.setVisibility(LinearLayout.VISIBLE);
					holder.ll_add.setVisibility(RelativeLayout.GONE);
					holder.progressBar.setVisibility(View.VISIBLE);
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return convertView;
	}

	/**
	 * Parses time as "hh:mm a" in UTC and re-formats it in the device's default zone. For example,
	 * "02:30 PM" with a device zone of UTC+2 gives "04:30 PM" when "format" is "12" and "16:30"
	 * otherwise. If parsing fails, the input string is returned unchanged. The second argument is
	 * not used.
	 */
	private String getTime(String time, String timezone1) {

		SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm a", Locale.ENGLISH);
		try {
			if (SharedPreferenceUtil.getString("format", "24").equalsIgnoreCase("12")) {
				timeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

				SimpleDateFormat jdf = new SimpleDateFormat("hh:mm a");
				TimeZone zone = TimeZone.getDefault();
				jdf.setTimeZone(zone);

				Date date = timeFormat.parse(time);

				Log.e("Time", "" + jdf.format(date));

				time = jdf.format(date);
			} else {
				timeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

				SimpleDateFormat jdf = new SimpleDateFormat("hh:mm a");
				TimeZone zone = TimeZone.getDefault();
				jdf.setTimeZone(zone);

				Date dt = timeFormat.parse(time);

				Log.e("Time", "" + jdf.format(dt));

				// The 24-hour output uses a new formatter in the default zone.
				SimpleDateFormat requiredTime = new SimpleDateFormat("HH:mm");
				time = requiredTime.format(dt);
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return time;
	}

	/**
	 * Holds the views found once per inflated layout so recycled views skip repeated findViewById
	 * lookups.
	 */
	public class ViewHolder {
		private Button btnAdd;
		ImageView iv_Image, iv_Presssure;
		TextView txtDownTempText, txtUpTempText;
		TextView textImage;
		TextView tvUpImage, tvDownImage;
		TextView cityName, sunnyText;
		TextView countryName;
		TextView tv_downTempImage;
		TextView currentTempText;
		TextView dateText, timeText;
		LinearLayout ll_data, linearLayout;
		ImageView imageAdd;
		RelativeLayout ll_add;
		private ProgressBar progressBar;
	}
}
