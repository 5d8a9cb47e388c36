package com.ixnevik;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.ixnevik.db.MainDBAdapter;
import com.ixnevik.http.HttpCallback;
import com.ixnevik.http.HttpPostRequest;
import com.ixnevik.model.Weather_Model;
import com.ixnevik.utils.AppUtils;

import java.net.URLEncoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.Callable;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

/**
 * The device's side of a run under Robolectric: its location, its clock's zone, the user's touches,
 * what its screens show, and waiting on the main thread while the app's network threads finish.
 */
public class Device {

	public static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	/** Location on, with a GPS fix at lat, lon; or location off when lat is NaN. */
	public static void setLocation(double lat, double lon) {
		ShadowLocationManager location = shadowOf((LocationManager) context().getSystemService(Context.LOCATION_SERVICE));
		boolean on = !Double.isNaN(lat);
		location.setLocationEnabled(on);
		location.setProviderEnabled(LocationManager.GPS_PROVIDER, on);
		location.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(lat);
		fix.setLongitude(lon);
		location.setLastKnownLocation(LocationManager.GPS_PROVIDER, on ? fix : null);
	}

	/** Sets the default zone so that the local time is now about hour:minute. */
	public static void pinLocalTime(int hour, int minute) {
		int utcMinute = (int) (System.currentTimeMillis() / 60000 % 1440);
		int offset = Math.floorMod(hour * 60 + minute - utcMinute + 720, 1440) - 720;
		TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%s%02d:%02d", offset < 0 ? "-" : "+", Math.abs(offset) / 60, Math.abs(offset) % 60)));
	}

	/** Runs the main looper until the condition holds, for ten seconds at most. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(50);
		}
		fail("timed out");
	}

	/** The stand-in provider's answer for q, fetched the way the app fetches it. */
	public static String fetch(String q) {
		final String[] response = new String[1];
		String url = AppUtils.weather_url + "?key=local&format=json&includelocation=yes&num_of_days=5&q=" + URLEncoder.encode(q);
		new HttpPostRequest(url, null, 0, new HttpCallback() {
			public void onResponse(String data, int action, boolean isException, String _id) {
				response[0] = data;
			}
		}, "").run();
		return response[0];
	}

	public static MainDBAdapter db() {
		MainDBAdapter db = new MainDBAdapter(context());
		db.createDatabase();
		db.open();
		return db;
	}

	/** Stores a place under its address with the given answer, as the app does. */
	public static void store(String adress, String isCurrent, String response) {
		Weather_Model model = new Weather_Model();
		model.setFormattedAddressId(adress);
		model.setIsCurrentLocation(isCurrent);
		model.setWeatherDescription(response);
		db().addWeather(model);
	}

	public static void store(String adress, String isCurrent) {
		store(adress, isCurrent, fetch(adress));
	}

	/** Lets the main thread run what is due in the next tenth of a second. */
	public static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	/** The card the screen's list shows at position. */
	public static View card(Activity activity, int position) {
		idle();
		AdapterView<?> list = (AdapterView<?>) activity.findViewById(R.id.hlvSimpleList);
		return list.getAdapter().getView(position, null, list);
	}

	/** What the cards of the screen's list show: "city,country temp condition", or "add". */
	public static List<String> cards(Activity activity) {
		List<String> cards = new ArrayList<String>();
		for (int i = 0; i < ((AdapterView<?>) activity.findViewById(R.id.hlvSimpleList)).getCount(); i++) {
			View card = card(activity, i);
			cards.add(card.findViewById(R.id.ll_add).getVisibility() == View.VISIBLE ? "add"
					: text(card, R.id.cityName1) + "," + text(card, R.id.countryName1) + " " + text(card, R.id.currentTemp1) + " "
							+ text(card, R.id.sunnyText1));
		}
		return cards;
	}

	public static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** A finger moved by dx, dy across the view in a tenth of a second. */
	public static void swipe(View view, float dx, float dy) {
		gesture(view, 150, 200, dx, dy);
	}

	/** A tap on target, given to the view that holds it. */
	public static void tap(ViewGroup parent, View target) {
		Rect rect = new Rect();
		target.getDrawingRect(rect);
		parent.offsetDescendantRectToMyCoords(target, rect);
		gesture(parent, rect.centerX(), rect.centerY(), 0, 0);
		idle();
	}

	private static void gesture(View view, float x, float y, float dx, float dy) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x + dx / 2, y + dy / 2, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
	}
}
