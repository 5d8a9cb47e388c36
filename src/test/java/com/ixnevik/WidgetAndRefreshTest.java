/*
 * Checks the home-screen widget and background refresh. The widget must show the first stored city
 * or a fallback, HomeScreen must schedule an hourly alarm for CounterReceiver, and each refresh
 * must rewrite the stored cities and update the widget. Rows are marked stale by STALE, and
 * stale() reports whether a row still carries the mark, so a refresh shows up as the mark
 * disappearing. setUp starts the stub server, pins the time and withholds a location.
 */
package com.ixnevik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.ixnevik.model.Weather_Model;
import com.ixnevik.receiver.CounterReceiver;
import com.ixnevik.widget.AppWidgetwithoutBackground;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class WidgetAndRefreshTest {

	/**
	 * Replacing "\"temp_F\":\"" with this puts a "1" before the temperature, so "\"temp_F\":\"52"
	 * becomes "\"temp_F\":\"152".
	 */
	private static final String STALE = "\"temp_F\":\"1";
	private Context context;

	@Before
	public void setUp() throws Exception {
		StubServer.start();
		Device.pinLocalTime(13, 30);
		Device.setLocation(Double.NaN, 0);
		context = Device.context();
	}

	@Test
	public void widgetShowsTheFirstStoredCityOrTheFallbackAndOpensHomeScreen() {
		AppWidgetManager widgets = AppWidgetManager.getInstance(context);
		// With no stored city, the update shows the fallback container rl_maincontainer and hides
		// ll_MainContainer.
		int id = shadowOf(widgets).createWidget(AppWidgetwithoutBackground.class, R.layout.widget_layout_withoutbackground);
		context.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE));
		Device.idle();
		View widget = shadowOf(widgets).getViewFor(id);
		assertEquals(View.VISIBLE, widget.findViewById(R.id.rl_maincontainer).getVisibility());
		assertEquals(View.GONE, widget.findViewById(R.id.ll_MainContainer).getVisibility());

		// After a current location is stored, the next update fills the name, temperature,
		// condition, wind, icon and background.
		Device.store("Paris,France", "1");
		context.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE));
		Device.idle();
		widget = shadowOf(widgets).getViewFor(id);
		assertEquals(View.GONE, widget.findViewById(R.id.rl_maincontainer).getVisibility());
		assertEquals("Paris", Device.text(widget, R.id.m_cityname));
		assertEquals("52°", Device.text(widget, R.id.m_temp));
		assertEquals("Partly cloudy", Device.text(widget, R.id.m_condition));
		assertEquals("7 mph from the SSW", Device.text(widget, R.id.txtWindSpeed));
		assertNotNull(((ImageView) widget.findViewById(R.id.m_sunnytext)).getDrawable());
		assertEquals(R.drawable.bg_partly_cloudy, shadowOf(widget.findViewById(R.id.layout).getBackground()).getCreatedFromResId());

		// At 22:00 the widget still shows data rather than the fallback.
		Device.pinLocalTime(22, 0);
		context.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE));
		Device.idle();
		assertEquals(View.GONE, shadowOf(widgets).getViewFor(id).findViewById(R.id.rl_maincontainer).getVisibility());

		// Clicking the widget layout must start HomeScreen, which is recorded on the application.
		widget.findViewById(R.id.layout).performClick();
		Intent opened = shadowOf((android.app.Application) context).getNextStartedActivity();
		assertEquals(HomeScreen.class.getName(), opened.getComponent().getClassName());
	}

	/**
	 * Finds the row by exact address and reports whether it still carries the STALE mark. A
	 * missing row throws an AssertionError naming the address, so a deleted row fails the test
	 * instead of passing as refreshed.
	 */
	private static boolean stale(String adress) {
		for (Weather_Model row : Device.db().getAllData()) {
			if (row.getFormattedAddressId().equals(adress)) {
				return row.getWeatherDescription().contains(STALE);
			}
		}
		throw new AssertionError(adress);
	}

	@Test
	public void alarmAndBootRefreshEveryStoredCityInTurn() throws Exception {
		// Starting HomeScreen schedules a repeating alarm for CounterReceiver with an hourly
		// interval, and the boot broadcast leaves one with the same interval.
		Robolectric.buildActivity(HomeScreen.class).setup();
		ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		assertEquals(CounterReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
		assertEquals(AlarmManager.INTERVAL_HOUR, alarm.getIntervalMs());
		context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		Device.idle();
		alarm = alarms.peekNextScheduledAlarm();
		assertEquals(AlarmManager.INTERVAL_HOUR, alarm.getIntervalMs());

		// All four rows start from the same marked Tokyo JSON, so a row holds its own data only if
		// it was refreshed.
		String stale = Device.fetch("Tokyo").replace("\"temp_F\":\"", STALE);
		Device.store("Paris,France", "1", stale);
		Device.store("London,United Kingdom", "0", stale);
		Device.store("Atlantis,Nowhere", "0", stale);
		Device.store("Tokyo,Japan", "0", stale);
		// Firing the alarm refreshes each stored city in turn. Atlantis is unknown to the stub and
		// stays stale, and the first row, the current location, must now hold Paris data.
		alarms.fireAlarm(alarm);
		Device.waitFor(() -> !stale("Paris,France") && !stale("Tokyo,Japan") && !stale("London,United Kingdom"));
		assertTrue(stale("Atlantis,Nowhere"));
		assertTrue(Device.db().getAllData().get(0).getWeatherDescription().contains("\"Paris\""));
	}

	/**
	 * Counts every widget-update broadcast the application has sent so far; the count keeps
	 * growing through a test.
	 */
	private int widgetUpdates() {
		List<Intent> sent = shadowOf((android.app.Application) context).getBroadcastIntents();
		int updates = 0;
		for (int i = 0; i < sent.size(); i++) {
			updates += AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(sent.get(i).getAction()) ? 1 : 0;
		}
		return updates;
	}

	@Test
	public void refreshUpdatesTheWidgetOnceTheNewDataIsStored() throws Exception {
		String stale = Device.fetch("Paris").replace("\"temp_F\":\"", STALE);
		Device.store("Paris,France", "1", stale);
		// An explicit broadcast to CounterReceiver starts one refresh. Waiting for the first
		// widget update and then finding Paris fresh shows that the update follows the store.
		context.sendBroadcast(new Intent(context, CounterReceiver.class));
		Device.waitFor(() -> widgetUpdates() == 1);
		assertFalse(stale("Paris,France"));

		// A second city and a second broadcast must raise the count to 2 and refresh London.
		Device.store("London,United Kingdom", "0", stale);
		context.sendBroadcast(new Intent(context, CounterReceiver.class));
		Device.waitFor(() -> widgetUpdates() == 2);
		assertFalse(stale("London,United Kingdom"));
	}
}
