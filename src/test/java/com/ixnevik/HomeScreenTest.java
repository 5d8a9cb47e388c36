/*
 * Exercises HomeScreen under Robolectric against the stub weather server, with the local time
 * pinned to 13:30 and a location set by each test through Device. Each test seeds the database or
 * preferences and starts a fresh activity with start(). It then checks the cards, the stored rows,
 * toasts, dialogs and the intents that were started. Cards are compared as the strings
 * Device.cards builds, such as PARIS for a Paris row and "add" for the trailing add card.
 * Background work is awaited with Device.waitFor or Device.idle before any assertion.
 */
package com.ixnevik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import com.blundell.tutorial.simpleinappbillingv3.ui.PurchasePassportActivity;
import com.crashHandler.CrashReportHandler;
import com.ixnevik.model.Weather_Model;
import com.ixnevik.storage.SharedPreferenceUtil;
import com.ixnevik.utils.AppUtils;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;
import java.util.TimerTask;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

	/**
	 * Card text for a fetched Paris row: city and country, the temperature in the default
	 * Fahrenheit unit, then the condition.
	 */
	private static final String PARIS = "Paris,France 52° Partly cloudy";
	private static final String LONDON = "London,United Kingdom 48° Light rain";

	/**
	 * Runs before every test: the stub server is up, and the pinned clock makes the choice of day
	 * and hour slots repeatable. The static isSearchCity flag is reset because
	 * anAnswerForAnUnknownPlaceIsNotStored sets it to true.
	 */
	@Before
	public void setUp() throws Exception {
		StubServer.start();
		Device.pinLocalTime(13, 30);
		AddPlace.isSearchCity = false;
	}

	/**
	 * Builds, creates, starts and resumes a new HomeScreen through setup(); several tests call it
	 * again to see how a later start reacts to changed state.
	 */
	private HomeScreen start() {
		return Robolectric.buildActivity(HomeScreen.class).setup().get();
	}

	@Test
	public void firstStartFetchesStoresAndShowsTheCurrentLocation() throws Exception {
		// Coordinates in Paris, which the stub server answers as "Paris,France".
		Device.setLocation(48.85, 2.35);
		HomeScreen home = start();
		// The fetch runs off the main thread, so the test polls until exactly one row has been
		// stored.
		Device.waitFor(() -> Device.db().getAllData().size() == 1);
		Weather_Model row = Device.db().getAllData().get(0);
		assertEquals("Paris,France", row.getFormattedAddressId());
		// "1" marks the row as the current location, as opposed to "0" for a saved place.
		assertEquals("1", row.getIsCurrentLocation());
		Device.waitFor(() -> Device.cards(home).size() == 2);
		assertEquals(Arrays.asList(PARIS, "add"), Device.cards(home));
		View card = Device.card(home, 0);
		assertEquals(home.getString(R.string.wsymbol_0002_sunny_intervals), Device.text(card, R.id.sunnyImage1));
		// The date is three capital letters and a day number; the time is in 24-hour form because
		// no "format" preference is set.
		assertTrue(Device.text(card, R.id.tv_date).matches("[A-Z]{3} \\d+"));
		assertTrue(Device.text(card, R.id.tv_time).matches("\\d\\d:\\d\\d"));
	}

	@Test
	public void laterStartShowsStoredCitiesAndRefreshesTheCurrentLocation() throws Exception {
		// A "1" is put in front of the stored Fahrenheit value, so 52 becomes 152. The card can
		// therefore read 52° again only after the current location is fetched anew.
		Device.store("Paris,France", "1", Device.fetch("Paris").replace("\"temp_F\":\"", "\"temp_F\":\"1"));
		Device.store("London,United Kingdom", "0");
		Device.setLocation(48.85, 2.35);
		HomeScreen home = start();
		// Order is the current location, then saved places, then the add card.
		Device.waitFor(() -> Device.cards(home).equals(Arrays.asList(PARIS, LONDON, "add")));
		// The refresh replaces the Paris row rather than adding a second one.
		assertEquals(2, Device.db().getAllData().size());
	}

	@Test
	public void withoutLocationOrNetworkNothingIsFetched() throws Exception {
		// A NaN latitude leaves the activity without a usable location: an alert dialog is
		// expected, and only the add card is shown.
		Device.setLocation(Double.NaN, 0);
		HomeScreen home = start();
		assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(Arrays.asList("add"), Device.cards(home));

		Device.setLocation(48.85, 2.35);
		String url = AppUtils.weather_url;
		// Nothing listens on port 1, so the weather request fails; the test only needs the loader
		// to be hidden afterwards. The finally block restores the static URL so later tests reach
		// the stub server.
		AppUtils.weather_url = "http://localhost:1/premium/v1/weather.ashx";
		try {
			View loader = start().findViewById(R.id.rl_loader);
			Device.waitFor(() -> loader.getVisibility() == View.GONE);
		} finally {
			AppUtils.weather_url = url;
		}

		// With no active network, the next start shows the no-internet toast. None of the three
		// starts stored a row.
		shadowOf((ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		start();
		assertEquals(home.getString(R.string.internet_not_available), ShadowToast.getTextOfLatestToast());
		assertEquals(0, Device.db().getAllData().size());
	}

	@Test
	public void deleteIconRemovesASavedPlaceButNotTheCurrentLocation() {
		Device.store("Paris,France", "1");
		Device.store("London,United Kingdom", "0");
		Device.setLocation(Double.NaN, 0);
		HomeScreen home = start();
		// Device.idle lets the list lay out its children. getChildAt takes an index among visible
		// children, so the adapter position is offset by getFirstVisiblePosition; position 1 is
		// London.
		AdapterView<?> list = (AdapterView<?>) home.findViewById(R.id.hlvSimpleList);
		Device.idle();
		Device.tap(list, list.getChildAt(1 - list.getFirstVisiblePosition()).findViewById(R.id.iv_Image));
		assertEquals(1, Device.db().getAllData().size());
		assertEquals(Arrays.asList(PARIS, "add"), Device.cards(home));
		// Deleting a card starts no activity.
		assertNull(shadowOf(home).getNextStartedActivity());

		View paris = list.getChildAt(0 - list.getFirstVisiblePosition());
		// Tapping the city name opens DetailActivity and leaves the tapped position, 0, in the
		// static selectedCityNumber.
		Device.tap(list, paris.findViewById(R.id.cityName1));
		assertEquals(DetailActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		assertEquals(0, HomeScreen.selectedCityNumber);
		// The Paris card is the current location, so its delete icon only shows a toast and the
		// row stays.
		Device.tap(list, paris.findViewById(R.id.iv_Image));
		assertEquals("Current location can not delete", ShadowToast.getTextOfLatestToast());
		assertEquals(1, Device.db().getAllData().size());
	}

	@Test
	public void addCardKeepsTheFreeLimitOfTwoPlaces() {
		Device.store("Paris,France", "1");
		Device.setLocation(Double.NaN, 0);
		HomeScreen home = start();
		// With one stored place, the add card sits at position 1 and opens AddPlace directly.
		home.onItemClick(1);
		assertEquals(AddPlace.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

		// A second stored place reaches the free limit, so the add card, now at position 2, shows
		// the upgrade dialog instead.
		Device.store("London,United Kingdom", "0");
		home.onItemClick(2);
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.btnUnlockMoreFeatures).performClick();
		// Unlock starts PurchasePassportActivity for a result. Its result code is passed back to
		// HomeScreen, which reports the failed purchase and leaves inApp at "0".
		Intent purchase = shadowOf(home).getNextStartedActivityForResult().intent;
		assertEquals(PurchasePassportActivity.class.getName(), purchase.getComponent().getClassName());
		PurchasePassportActivity store = Robolectric.buildActivity(PurchasePassportActivity.class, purchase).setup().get();
		shadowOf(home).receiveResult(purchase, shadowOf(store).getResultCode(), null);
		assertEquals("Failed to purchase", ShadowToast.getTextOfLatestToast());
		assertEquals("0", SharedPreferenceUtil.getString("inApp", "0"));

		home.onItemClick(2);
		// Restore reports the item as not owned once the looper has run.
		ShadowDialog.getLatestDialog().findViewById(R.id.btnRestore).performClick();
		Device.idle();
		assertEquals("Failure to consume since item is not owned.", ShadowToast.getTextOfLatestToast());

		home.onItemClick(2);
		dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.btnNoThanks).performClick();
		assertFalse(dialog.isShowing());

		// With inApp set to "1", the limit no longer applies and position 2 opens AddPlace.
		SharedPreferenceUtil.putValue("inApp", "1");
		SharedPreferenceUtil.save();
		home.onItemClick(2);
		assertEquals(AddPlace.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void firstStartRegistersTheDevice() throws Exception {
		// A known ANDROID_ID lets the test find this device's registration on the stub server.
		Settings.Secure.putString(Device.context().getContentResolver(), Settings.Secure.ANDROID_ID, "device-15");
		Device.setLocation(Double.NaN, 0);
		start();
		// Registration runs in the background; the preference isRegister turns "1" once it
		// succeeds.
		Device.waitFor(() -> SharedPreferenceUtil.getString("isRegister", "0").equals("1"));
		List<java.util.Map<String, String>> devices = StubServer.start().registrations();
		// The last entry in the list is the newest registration.
		assertEquals("1", devices.get(devices.size() - 1).get("device_type"));
		assertEquals("device-15", devices.get(devices.size() - 1).get("device_id"));
	}

	/**
	 * Formats a time in New York time with the pattern "hh:mm a MM/dd/yyyy", the form the giveaway
	 * dates are stored in.
	 */
	private static String newYork(long millis) {
		SimpleDateFormat format = new SimpleDateFormat("hh:mm a MM/dd/yyyy");
		format.setTimeZone(TimeZone.getTimeZone("America/New_York"));
		return format.format(new Date(millis));
	}

	@Test
	public void giveawayDialogChecksTheCode() {
		// The giveaway window runs from an hour ago to an hour ahead. With oneTimeAsk at "0", the
		// dialog opens on start with its field prefilled from "code".
		SharedPreferenceUtil.putValue("startDate", newYork(System.currentTimeMillis() - 3600000));
		SharedPreferenceUtil.putValue("endDate", newYork(System.currentTimeMillis() + 3600000));
		SharedPreferenceUtil.putValue("code", "spring");
		SharedPreferenceUtil.putValue("oneTimeAsk", "0");
		SharedPreferenceUtil.save();
		Device.store("Paris,France", "1");
		Device.setLocation(Double.NaN, 0);
		HomeScreen home = start();
		Dialog dialog = ShadowDialog.getLatestDialog();
		EditText code = (EditText) dialog.findViewById(R.id.edtCode);
		assertEquals("spring", code.getText().toString());

		// DisApprove empties the field. Approve then asks for a code, and with a wrong code it
		// asks for a valid one.
		dialog.findViewById(R.id.btnDisApprove).performClick();
		assertEquals("", code.getText().toString());
		dialog.findViewById(R.id.btnApprove).performClick();
		assertEquals("Please enter code", ShadowToast.getTextOfLatestToast());
		code.setText("autumn");
		dialog.findViewById(R.id.btnApprove).performClick();
		assertEquals("Please enter valid code", ShadowToast.getTextOfLatestToast());

		// "Spring " differs in case and has a trailing space, yet it is accepted later. endDate is
		// moved a minute into the past and checked at click time, so the first Approve reports
		// that the code has expired.
		code.setText("Spring ");
		SharedPreferenceUtil.putValue("endDate", newYork(System.currentTimeMillis() - 60000));
		SharedPreferenceUtil.save();
		dialog.findViewById(R.id.btnApprove).performClick();
		assertEquals("Oops!!! Giveaway code expire", ShadowToast.getTextOfLatestToast());

		// Once the window is open again, success sets fromGiveAway to "1", opens AddPlace and
		// dismisses the dialog.
		SharedPreferenceUtil.putValue("endDate", newYork(System.currentTimeMillis() + 3600000));
		SharedPreferenceUtil.save();
		dialog.findViewById(R.id.btnApprove).performClick();
		assertEquals("Congratulation, your code is successful", ShadowToast.getTextOfLatestToast());
		assertEquals("1", SharedPreferenceUtil.getString("fromGiveAway", "0"));
		assertEquals(AddPlace.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		assertFalse(dialog.isShowing());

		// The dialog is shown again to check that No Thanks dismisses it and stores oneTimeAsk as
		// "1".
		dialog.show();
		dialog.findViewById(R.id.btnNoThanks).performClick();
		assertFalse(dialog.isShowing());
		assertEquals("1", SharedPreferenceUtil.getString("oneTimeAsk", "0"));
	}

	/**
	 * Reads a private field by reflection; the name must be declared on HomeScreen itself, since
	 * getDeclaredField does not search superclasses.
	 */
	private static Object field(Object owner, String name) throws Exception {
		Field field = HomeScreen.class.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}

	@Test
	public void interstitialIsShownEveryMinuteUnlessPremium() throws Exception {
		Device.setLocation(Double.NaN, 0);
		HomeScreen home = start();
		// Running timerTask by hand and then idling the looper should leave a new, non-null timer
		// in place of the old one.
		Object timer = field(home, "timer");
		((TimerTask) field(home, "timerTask")).run();
		Device.idle();
		assertNotNull(field(home, "timer"));
		assertNotSame(timer, field(home, "timer"));

		SharedPreferenceUtil.putValue("inApp", "1");
		SharedPreferenceUtil.save();
		// A start with inApp at "1" never creates the interstitial.
		assertNull(field(start(), "interstitial"));
	}

	@Test
	public void everyStartAttachesTheCrashReporter() throws Exception {
		// The handler is cleared first, so the check proves that this start installed
		// CrashReportHandler.
		Thread.setDefaultUncaughtExceptionHandler(null);
		Device.setLocation(Double.NaN, 0);
		start();
		Device.waitFor(() -> Thread.getDefaultUncaughtExceptionHandler() instanceof CrashReportHandler);
	}

	@Test
	public void backKeyUpdatesTheWidget() {
		Device.setLocation(Double.NaN, 0);
		HomeScreen home = start();
		home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// The back key's last application broadcast must be a widget update.
		List<Intent> sent = shadowOf(home.getApplication()).getBroadcastIntents();
		assertEquals(AppWidgetManager.ACTION_APPWIDGET_UPDATE, sent.get(sent.size() - 1).getAction());
	}

	@Test
	public void setDataTakesTheFirstSlotFromTheLocalTimeAndEveryOneLateAtNight() {
		Device.store("Paris,France", "1");
		Device.setLocation(Double.NaN, 0);
		start();
		// allWeatherDataList is static and is filled from the stored row. At 13:30 there are five
		// daily entries, the last one at "1500", and eight hourly slots.
		List<HashMap<String, String>> days = HomeScreen.allWeatherDataList.get(0).get("daillyData");
		assertEquals(5, days.size());
		assertEquals("1500", days.get(4).get("time"));
		assertEquals(8, HomeScreen.allWeatherDataList.get(0).get("hourlyData").size());
		assertEquals(PARIS, Device.cards(start()).get(0));

		// At 22:00 the first daily slot is "2100", and the screen still shows the Paris card and
		// the add card.
		Device.pinLocalTime(22, 0);
		HomeScreen home = start();
		assertEquals("2100", HomeScreen.allWeatherDataList.get(0).get("daillyData").get(0).get("time"));
		assertEquals(2, Device.cards(home).size());
	}

	@Test
	public void anAnswerForAnUnknownPlaceIsNotStored() throws Exception {
		Device.setLocation(Double.NaN, 0);
		AddPlace.isSearchCity = true;
		// With isSearchCity set and an "adress" extra, HomeScreen fetches that place. The stub has
		// no answer for it, so once the loader hides nothing is stored and only the add card
		// remains.
		HomeScreen home = Robolectric.buildActivity(HomeScreen.class, new Intent().putExtra("adress", "Atlantis,Nowhere")).setup().get();
		View loader = home.findViewById(R.id.rl_loader);
		Device.waitFor(() -> loader.getVisibility() == View.GONE);
		assertEquals(0, Device.db().getAllData().size());
		assertEquals(Arrays.asList("add"), Device.cards(home));
	}
}
