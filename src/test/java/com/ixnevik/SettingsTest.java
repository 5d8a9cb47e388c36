/*
 * Drives SettingActivity and checks that its saved unit and time-format preferences reach
 * HomeScreen, DetailActivity, DailyDetailActivity, HourlyDetailActivity and the widget. It also
 * checks that its help button opens a nine-page JazzyViewPager. setUp starts the stub server, pins
 * the time, withholds a location and creates a new SettingActivity for each test.
 */
package com.ixnevik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ixnevik.storage.SharedPreferenceUtil;
import com.ixnevik.utils.JazzyViewPager;
import com.ixnevik.widget.AppWidgetwithoutBackground;

import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	private SettingActivity settings;

	@Before
	public void setUp() throws Exception {
		StubServer.start();
		Device.pinLocalTime(13, 30);
		Device.setLocation(Double.NaN, 0);
		settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
	}

	/**
	 * Returns the id of the checked button in the given RadioGroup.
	 */
	private static int checked(SettingActivity settings, int group) {
		return ((RadioGroup) settings.findViewById(group)).getCheckedRadioButtonId();
	}

	@Test
	public void unitAndTimeFormatAreSavedAndShownByEveryScreen() {
		// With no saved preferences, Fahrenheit and 24-hour time are checked.
		assertEquals(R.id.rbFahrenheit, checked(settings, R.id.rgTemp));
		assertEquals(R.id.rb24, checked(settings, R.id.rgFormat));
		settings.findViewById(R.id.rbCelsius).performClick();
		settings.findViewById(R.id.rb12).performClick();
		// The clicks save at once. The fallbacks passed to getString differ from the expected
		// values, so these checks read stored values.
		assertEquals("C", SharedPreferenceUtil.getString("tempType", "F"));
		assertEquals("12", SharedPreferenceUtil.getString("format", "24"));
		// A new SettingActivity checks the saved choices again.
		SettingActivity again = Robolectric.buildActivity(SettingActivity.class).setup().get();
		assertEquals(R.id.rbCelsius, checked(again, R.id.rgTemp));
		assertEquals(R.id.rb12, checked(again, R.id.rgFormat));

		Device.store("Paris,France", "1");
		HomeScreen home = Robolectric.buildActivity(HomeScreen.class).setup().get();
		View card = Device.card(home, 0);
		// The stored Paris data now shows in Celsius, with the time in 12-hour form.
		assertEquals("11°", Device.text(card, R.id.currentTemp1));
		assertTrue(Device.text(card, R.id.tv_time).matches("\\d\\d:\\d\\d [AP]M"));

		// Selecting position 0 makes DetailActivity, built without an intent, show Paris.
		home.onItemClick(0);
		DetailActivity detail = Robolectric.buildActivity(DetailActivity.class).setup().get();
		assertEquals("11°", ((TextView) detail.findViewById(R.id.currentTemp)).getText().toString());
		Device.idle();
		JazzyViewPager pager = (JazzyViewPager) detail.findViewById(R.id.pager);
		// Page 2 only exists after the looper runs, which is why Device.idle follows
		// setCurrentItem.
		pager.setCurrentItem(2);
		Device.idle();
		assertTrue(Device.text(pager.findViewFromObject(2), R.id.textView1).matches("\\d\\d:\\d\\d AM"));

		// The daily and hourly screens read the same static list, so the expected text is built
		// from its tempC values.
		HashMap<String, String> day = HomeScreen.allWeatherDataList.get(0).get("daillyData").get(0);
		DailyDetailActivity daily = Robolectric.buildActivity(DailyDetailActivity.class).setup().get();
		assertEquals(day.get("tempC") + "°", Device.text(Device.card(daily, 0), R.id.txtCurrentTemp));

		HashMap<String, String> slot = HomeScreen.allWeatherDataList.get(0).get("hourlyData").get(5);
		HourlyDetailActivity hourly = Robolectric.buildActivity(HourlyDetailActivity.class).setup().get();
		card = Device.card(hourly, 5);
		// Hourly slot 5 reads "03:00 PM", in 12-hour form.
		assertEquals("03:00 PM", Device.text(card, R.id.txtDate));
		assertEquals(slot.get("tempC") + "°", Device.text(card, R.id.txtCurrentTemp));

		AppWidgetManager widgets = AppWidgetManager.getInstance(home);
		// The widget registered here must also show the Celsius value after an update broadcast.
		int id = shadowOf(widgets).createWidget(AppWidgetwithoutBackground.class, R.layout.widget_layout_withoutbackground);
		home.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE));
		Device.idle();
		assertEquals("11°", Device.text(shadowOf(widgets).getViewFor(id), R.id.m_temp));
	}

	@Test
	public void helpShowsItsPagesInAJazzyViewPager() {
		// The help button's intent is used to build HelpActivity, as the system would.
		settings.findViewById(R.id.btnHelp).performClick();
		Intent intent = shadowOf(settings).getNextStartedActivity();
		HelpActivity help = Robolectric.buildActivity(HelpActivity.class, intent).setup().get();
		JazzyViewPager pager = (JazzyViewPager) help.findViewById(R.id.pager);
		assertEquals(9, pager.getAdapter().getCount());
		Device.idle();
		assertEquals("Spectacular Details", Device.text(pager.findViewFromObject(0), R.id.textView2));
		// Page 8 is the last of the nine and needs a looper pass to be instantiated before it can
		// be found.
		pager.setCurrentItem(8);
		Device.idle();
		assertEquals("Settings", Device.text(pager.findViewFromObject(8), R.id.textView2));
	}
}
