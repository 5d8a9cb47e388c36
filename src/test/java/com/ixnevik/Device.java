package com.ixnevik;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import java.util.TimeZone;
import java.util.concurrent.Callable;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

/**
 * The device's side of a run under Robolectric: its location, its clock's zone, and waiting on the
 * main thread while the app's network threads finish.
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

	/** Sets the default zone so that the local hour is now the given one. */
	public static void pinLocalHour(int hour) {
		int utcHour = (int) (System.currentTimeMillis() / 3600000 % 24);
		int offset = Math.floorMod(hour - utcHour + 11, 24) - 11;
		TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", offset)));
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
}
